/*
 * Replaces a container's fragment, optionally adds the transaction to the back stack under the
 * same tag, and commits even after state is saved.
 */
package com.braderel.ktx

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

fun FragmentTransaction.load(
    @IdRes resourceId: Int,
    fragment: Fragment,
    tag: String,
    saveToBackStack: Boolean = false
): Int {
    return if (saveToBackStack) {
        replace(resourceId, fragment, tag)
        addToBackStack(tag)
        commitAllowingStateLoss()
    } else {
        replace(resourceId, fragment, tag)
        commitAllowingStateLoss()
    }
}
