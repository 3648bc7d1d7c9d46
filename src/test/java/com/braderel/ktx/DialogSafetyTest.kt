/*
 * Checks the showSafely and dismissSafely extensions on Dialog, DialogFragment and nullable
 * receivers, each called with an Activity, a support Fragment or a framework Fragment as host. A
 * dialog shows only when its host is attached and its activity is alive. Nothing throws on null
 * receivers or a destroyed host. One activity and its two attached fragments are shared through
 * the whole test. Each step relies on the state the previous one left, so reordering the steps
 * changes what the asserts mean.
 */
package com.braderel.ktx

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Dialogs and dialog fragments are shown only while their host lives, and dismissing after it is gone is harmless. */
@RunWith(RobolectricTestRunner::class)
class DialogSafetyTest {
    class Host : AppCompatActivity()
    /** isVisible, which the helpers go by, needs the fragment's own view in the dialog's window. */
    class Sheet : DialogFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(requireContext())
    }

    private fun host() = Robolectric.buildActivity(Host::class.java).setup()

    @Test
    fun dialogsFollowTheirHost() {
        val controller = host()
        val activity = controller.get()
        val frameworkFragment = android.app.Fragment()
        @Suppress("DEPRECATION")
        activity.fragmentManager.beginTransaction().add(frameworkFragment, "f").commitNow()
        // Both fragments are added with commitNow, so they are attached before any dialog call
        // below uses them as hosts.
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "x").commitNow()

        val dialog = Dialog(activity)
        dialog.showSafely(android.app.Fragment())          // detached: no activity, nothing shown
        // A support Fragment that was never added has no activity either, so this call must also
        // show nothing.
        dialog.showSafely(Fragment())
        assertFalse(dialog.isShowing)
        // Only the attached framework fragment reaches the activity, so the dialog shows here for
        // the first time.
        dialog.showSafely(frameworkFragment)
        assertTrue(dialog.isShowing)
        // Dismissing through a different attached host still closes the same dialog.
        dialog.dismissSafely(fragment)
        assertFalse(dialog.isShowing)
        dialog.showSafely(fragment)
        dialog.dismissSafely(frameworkFragment)
        assertFalse(dialog.isShowing)
        // Null receivers must be no-ops for both calls and must not throw.
        null.showSafely(activity)
        null.dismissSafely(activity)

        val dialogFragment = Sheet()
        dialogFragment.showSafely(activity)
        ShadowLooper.idleMainLooper()
        dialogFragment.showSafely(fragment)                // already visible: not added twice
        ShadowLooper.idleMainLooper()
        assertTrue(dialogFragment.isVisible)
        // The two fragments are the headless "x" fragment and the Sheet, so the second showSafely
        // added nothing.
        assertEquals(2, activity.supportFragmentManager.fragments.size)
        dialogFragment.dismissSafely(fragment)
        ShadowLooper.idleMainLooper()
        assertFalse(dialogFragment.isAdded)

        val other = Sheet()
        other.showSafely(fragment)
        ShadowLooper.idleMainLooper()
        assertTrue(other.isVisible)
        other.dismissSafely(activity)
        ShadowLooper.idleMainLooper()
        assertFalse(other.isAdded)

        dialog.showSafely(activity)
        activity.finish()
        val late = Dialog(activity)
        late.showSafely(activity)
        Sheet().also { it.showSafely(activity); it.showSafely(fragment) }
        ShadowLooper.idleMainLooper()
        assertFalse(late.isShowing)
        // The Sheet shown after finish was never added, and the earlier Sheets were removed, so
        // only the headless fragment remains.
        assertEquals(listOf(fragment), activity.supportFragmentManager.fragments)
        controller.pause().stop().destroy()
        dialog.dismissSafely(activity)                     // host gone: left alone, no crash
        other.dismissSafely(activity)
        assertTrue(dialog.isShowing)
    }
}
