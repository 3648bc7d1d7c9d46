/*
 * Copies a group's direct children into a new list in index order.
 */
@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getAllChildren(): List<View> {
    val result = mutableListOf<View>()
    for (i in 0 until childCount) {
        result.add(getChildAt(i))
    }
    return result
}
