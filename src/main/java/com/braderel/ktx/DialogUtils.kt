@file:JvmName("DialogUtils")

package com.braderel.ktx

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * actual method to show dialog safely
 */
fun Dialog?.showSafely(activity: Activity) {
    // Any exception from show is printed and swallowed, so the caller never sees a failure.
    try {
        // Showing on a destroyed or finishing activity's window throws. The isShowing check stops
        // a second show of the same dialog.
        if (!activity.isDestroyed
            && !activity.isFinishing
            && this != null
            && !this.isShowing
        ) {
            this.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * method to show dialog safely with fragment
 * @param fragment when we want to get activity from parent fragment
 */
fun Dialog?.showSafely(fragment: android.app.Fragment) {
    // A detached fragment has no activity, so nothing is shown.
    fragment.activity?.let { activity ->
        this.showSafely(activity)
    }
}

/**
 * show dialog method based on support fragment
 */
fun Dialog?.showSafely(fragment: Fragment) {
    fragment.activity?.let { activity ->
        this.showSafely(activity)
    }
}

/**
 * actual dismiss dialog, this needs the activity to dismiss the dialog safely
 */
fun Dialog?.dismissSafely(activity: Activity) {
    try {
        // A dialog that is not showing is left alone.
        if (!activity.isDestroyed
            && !activity.isFinishing
            && this != null
            && this.isShowing
        ) {
            this.dismiss()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * safely dismiss dialog based on query activity from fragment
 */
fun Dialog?.dismissSafely(fragment: android.app.Fragment) {
    fragment.activity?.let { activity ->
        this.dismissSafely(activity)
    }
}

/**
 * public method to safely dismiss a dialog
 */
fun Dialog?.dismissSafely(fragment: Fragment) {
    fragment.activity?.let { activity ->
        this.dismissSafely(activity)
    }
}

/**
 * it shows dialog fragment safely
 * check dialog fragment visibility before showing, if the activity is alive and whether it is in
 * the process of finishing
 */
fun DialogFragment.showSafely(activity: AppCompatActivity) {
    try {
        // Only a fragment that is not visible gets shown. Showing after state is saved throws, and
        // the catch absorbs it.
        if (!isVisible
            && !activity.isDestroyed
            && !activity.isFinishing
        ) {
            this.show(activity.supportFragmentManager, null)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * show dialog safely for fragment
 */
fun DialogFragment.showSafely(fragment: Fragment) {
    try {
        if (!isVisible
            && fragment.activity != null
            && !fragment.activity!!.isDestroyed
            && fragment.activity != null
            && !fragment.activity!!.isFinishing
        ) {
            // Uses the fragment's own manager, not its child manager.
            this.show(fragment.parentFragmentManager, null)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * actual dismiss method for dialog safely
 */
fun DialogFragment.dismissSafely(fragment: Fragment) {
    try {
        // Only a visible fragment is dismissed. One that has been added but is not yet visible
        // stays.
        if (isVisible
            && fragment.activity != null
            && !fragment.activity!!.isDestroyed
            && fragment.activity != null
            && !fragment.activity!!.isFinishing
        ) {
            // Allowing state loss keeps a dismiss after onSaveInstanceState from throwing.
            this.dismissAllowingStateLoss()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * actual dismiss method safely for dialog
 */
fun DialogFragment.dismissSafely(activity: AppCompatActivity) {
    try {
        if (isVisible && !activity.isDestroyed && !activity.isFinishing) {
            this.dismissAllowingStateLoss()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
