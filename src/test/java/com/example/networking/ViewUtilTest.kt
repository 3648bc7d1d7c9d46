/*
 * Checks the ViewUtil helpers inside a Robolectric activity at xhdpi density, where one dp equals
 * two pixels. The first test covers text trimming, hiding views on empty text, margin order, dp
 * conversion, toasts from the main thread and from other threads, and the alert dialog's buttons.
 * The second checks bitmap sizes and that a vector drawable's bitmap is cached. The activity gives
 * the views, toasts and dialog an AppCompat context.
 */
package com.example.networking

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.notification.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Networking's ViewUtil — text, margins, toasts, the alert dialog and the marker bitmaps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class ViewUtilTest {
    class Host : AppCompatActivity()

    /**
     * setup() takes the activity through create, start and resume, so it can host views and show a
     * dialog.
     */
    private val activity = Robolectric.buildActivity(Host::class.java).setup().get()

    @Test
    fun textMarginsToastsAndDialog() {
        val text = TextView(activity)
        /**
         * Each pair is shown text and the expected result: leading and trailing spaces, tabs and
         * newlines are stripped, and blank text becomes "".
         */
        for ((shown, trimmed) in listOf(" ab\n" to "ab", "a" to "a", " \t " to "", "" to "")) {
            text.text = shown
            assertEquals(trimmed, ViewUtil.getString(text))
        }
        ViewUtil.setTextOrHide(text, "x")
        /**
         * Empty text hides the view and leaves the previous text "x" in place.
         */
        ViewUtil.setTextOrHide(text, "")
        assertEquals(View.GONE, text.visibility)
        assertEquals("x", text.text.toString())
        /**
         * A single space does not count as empty, so the view becomes visible again.
         */
        ViewUtil.setTextOrHide(text, " ")
        assertEquals(View.VISIBLE, text.visibility)

        text.layoutParams = ViewGroup.MarginLayoutParams(1, 1)
        /**
         * The result shows the argument order is top, bottom, left, right: 1→top, 2→bottom,
         * 3→left, 4→right, applied as raw pixels.
         */
        ViewUtil.setMargins(text, 1, 2, 3, 4)
        val margins = text.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(3, 1, 4, 2), listOf(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin))
        /**
         * 12 dp × density 2 (xhdpi) = 24 px.
         */
        assertEquals(24f, ViewUtil.dpToPx(activity, 12), 0f)

        /**
         * A null context or null text shows nothing and throws nothing.
         */
        ViewUtil.showShortToast(null, "lost")
        ViewUtil.showLongToast(activity, null)
        assertEquals(0, ShadowToast.shownToastCount())
        ViewUtil.showShortToast(activity, android.R.string.ok)    // on the main thread: shown at once
        assertEquals("OK", ShadowToast.getTextOfLatestToast())
        /**
         * From a background thread the toast is posted to the main looper, so the count stays at 1
         * until the looper runs.
         */
        Thread { ViewUtil.showLongToast(activity, "later") }.apply { start(); join() }
        assertEquals(1, ShadowToast.shownToastCount())
        ShadowLooper.idleMainLooper()
        assertEquals("later", ShadowToast.getTextOfLatestToast())

        val clicks = mutableListOf<String>()
        ViewUtil.showAlertDialog(activity, android.R.string.dialog_alert_title, android.R.string.ok, android.R.string.cancel,
            { _, _ -> clicks += "yes" }, { _, _ -> clicks += "no" })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        /**
         * The dialog cannot be dismissed with back or an outside tap; only its buttons close it.
         */
        assertFalse(shadowOf(dialog).isCancelable)
        /**
         * The negative button runs only its own listener and dismisses the dialog.
         */
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("no"), clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun bitmapsAreSizedAndCached() = runBlocking {
        val merged = ViewUtil.getMergeBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888))
        // Merging a 100×100 bitmap with a 40×40 one gives 105 wide and 110 high.
        assertEquals(105 to 110, merged.width to merged.height)

        // Empty text gives no bitmap at all.
        assertNull(ViewUtil.getBitmap(activity, "", 12, Color.BLACK, null, null, Color.RED))
        val background = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val marker = ViewUtil.getBitmap(activity, "42", 12, Color.BLACK, null, background, Color.RED)!!
        assertEquals(208 to 208, marker.width to marker.height)  // a square: the wider side plus 4dp (8 px)

        val icon = ViewUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_notification)
        // A second call for the same drawable returns the very same Bitmap object.
        assertSame(icon, ViewUtil.getBitmapFromVectorDrawable(activity, R.drawable.ic_notification))
    }
}
