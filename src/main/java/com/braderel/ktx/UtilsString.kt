@file:JvmName("Utils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html
import android.text.Spanned
import android.util.Patterns

@Suppress("unused")
fun String?.isValidEmail(): Boolean = this != null && Patterns.EMAIL_ADDRESS.matcher(this).matches()

@Suppress("DEPRECATION")
fun String?.toHtml(): Spanned? {
    // Null input yields null.
    return if (this != null) {
        // FROM_HTML_MODE_COMPACT: html blocks separated by a single newline
        // FROM_HTML_MODE_LEGACY: html blocks separated by two newlines
        if (SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(this)
        }
    } else {
        null
    }
}
