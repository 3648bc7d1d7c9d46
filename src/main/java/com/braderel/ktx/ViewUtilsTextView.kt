/*
 * Enables, disables and recolors text views. Each String overload parses the color and hands it to
 * its Int overload. Exceptions are printed rather than thrown. Compound drawables are tinted with
 * a SRC_IN color filter, so only their shape keeps its visibility.
 */
@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.TextView

/**
 * A null color code leaves the background unchanged, and an unparseable one falls back to the
 * fixed default string. Returns the same view so calls can be chained.
 */
fun TextView.disable(colorCode: String? = "#45383838"): TextView = apply {
    isEnabled = false
    colorCode?.let {
        val color =  try {
            Color.parseColor(it)
        }catch (e : Exception){
            Color.parseColor("#fecf09")
        }
        setBackgroundColor(color)
    }
}

fun TextView.enable(colorCode: String? = "#fecf09") {
    isEnabled = true
    colorCode?.let {
        val color =  try {
            Color.parseColor(it)
        }catch (e : Exception){
            Color.parseColor("#fecf09")
        }
        setBackgroundColor(color)
    }

}
fun TextView.setTextColorWithException(color: String?) {
    try {
        val colorInt = Color.parseColor(color)
        setTextColorWithException(colorInt)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun TextView.setTextColorWithException(color: Int) {
    try {
        setTextColor(color)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun TextView.setDrawableColor(color: String?) {
    try {
        val colorInt = Color.parseColor(color)
        setDrawableColor(colorInt)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun TextView.setDrawableColor(color: Int) {
    try {
        // Slots without a drawable are null and are skipped.
        compoundDrawables.forEach {
            it?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
