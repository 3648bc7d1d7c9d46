/*
 * Tints drawables and puts them into image views. The String overload parses the color and
 * resolves the resource id to a drawable, then passes both to the Int overload, which wraps and
 * mutates the drawable before tinting it.
 */
@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

fun AppCompatImageView.setTintedDrawable(color: String?, @DrawableRes drawableRes: Int) {
    val colorInt = Color.parseColor(color)
    setTintedDrawable(colorInt, ResourcesCompat.getDrawable(context.resources, drawableRes, null))
}

fun AppCompatImageView.setTintedDrawable(color: Int, drawable: Drawable?) {
    try {
        setImageDrawable(drawable.getTintedDrawable(color))
    }catch (e : Exception){
        e.printStackTrace()
    }
}

/**
 * On any failure, including a null receiver, the receiver is returned untinted.
 */
fun Drawable?.getTintedDrawable(tintColor: Int): Drawable? {
    return try {
        DrawableCompat.wrap(this ?: throw NullPointerException()).mutate().apply {
            DrawableCompat.setTint(this, tintColor)
        }
    } catch (e: Exception) {
        return this
    }
}
