/*
 * Shows snackbars and changes the visibility and enabled state of nullable views. Every visibility
 * and enable helper does nothing on a null view, and gone and hide both apply GONE.
 */
@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Uses the default color when parsing fails. If the default also fails to parse, its exception
 * escapes.
 */
fun View.setBackgroundColorWithException(color: String?,defaultColor : String? = "#fecf09") {
    val resultColor = try {
        Color.parseColor(color)
    } catch (e: Exception) {
        Color.parseColor(defaultColor)
    }
    setBackgroundColor(resultColor)
}

@JvmOverloads
fun View?.showSnackbar(text: String?, action: String? = null, runnable: Runnable? = null, duration : Int = Snackbar.LENGTH_LONG,snackbarColor: Int = Color.parseColor("#000000")) {
    // A null view or null text means nothing is shown.
    if(this == null || text == null) return
    Snackbar.make(this, text,duration).apply {
        view.setBackgroundColor(snackbarColor)
        if (action != null) {
            setActionTextColor(Color.WHITE)
            // A click posts the runnable to the view's message queue, then dismisses the snackbar.
            setAction(action) {
                this@showSnackbar.post(runnable)
                dismiss()
            }
        }
    }.show()
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.isVisible() = this?.visibility == View.VISIBLE
fun View?.isInVisible() = this?.visibility == View.INVISIBLE
fun View?.isHidden() = this?.visibility == View.GONE

fun View?.hide() {
    this?.visibility = View.GONE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}



fun View?.enable() {
    this?.isEnabled = true
}

fun View?.disable() {
    this?.isEnabled = false
}
