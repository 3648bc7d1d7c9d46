@file:JvmName("Utils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * Create and show a toast from a Context
 * @param message [String] - a message to display
 * @param duration [Int] - Toast length, can be short (0) or long (1)
 */
fun Context.showToast(message: String?, duration: Int = Toast.LENGTH_LONG) {
    Toast
        .makeText(this, message, duration)
        .show()
}

/**
 * attachToRoot is false: the parent only supplies layout params, and the caller must add the view.
 */
fun Context.inflate(layout: Int, parent: ViewGroup?): View = LayoutInflater
    .from(this)
    .inflate(layout, parent, false)
/**
 * Scale is densityDpi / 160, so 480 dpi turns 10 dp into 30 px. toInt truncates, so 2.5 px becomes
 * 2.
 */
fun Context.dpToPixel(dp: Float): Int {
    val scale = resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
    return (dp * scale).toInt()
}

fun Context.copyToClipboard(text: String?, label: String = "text") {
    // A null text leaves the clipboard untouched.
    if (text != null) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }
}
