/*
 * Checks the ktx view helpers against real views in a Robolectric activity: background and text
 * colors with string fallbacks, visibility and enable states, tinted image drawables, child
 * listing, snackbars whose action runs one looper pass after the click, dp conversion, inflation,
 * clipboard, HTML and email parsing, the BLE feature check, fragment transactions and finishing
 * with a result. Invalid color strings fall back to a default color or throw when no usable
 * fallback exists. Null receivers are no-ops. Each test uses its own activity, created when its
 * test instance is built.
 */
package com.braderel.ktx

import android.app.Activity
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.google.android.material.R as MaterialR
import com.notification.R
import `in`.braderel.sdk.R as SdkR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The ktx View, TextView, image, ViewGroup, Context, String, PackageManager, Activity and FragmentTransaction helpers. */
@RunWith(RobolectricTestRunner::class)
class ViewHelpersTest {
    class Host : AppCompatActivity()

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh, fully set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(Host::class.java).setup().get()
    /**
     * Works only after a helper has set a plain ColorDrawable background. The TextView checks use
     * it for the background, not the text color.
     */
    private fun View.color() = (background as ColorDrawable).color

    @Test
    fun viewColorsFallBackAndVisibility() {
        val view = View(activity)
        // An unparsable color with no fallback uses the default color.
        view.setBackgroundColorWithException("nope")
        assertEquals(Color.parseColor("#fecf09"), view.color())
        // A null color uses the fallback string instead.
        view.setBackgroundColorWithException(null, "#000000")
        assertEquals(Color.BLACK, view.color())
        // When the fallback is also unparsable, the parse error is thrown.
        assertThrows(IllegalArgumentException::class.java) { view.setBackgroundColorWithException("nope", "bad") }

        view.hide()
        // After hide, only isHidden is true, so the three queries report separate states.
        assertTrue(view.isHidden() && !view.isInVisible() && !view.isVisible())
        view.invisible()
        assertTrue(view.isInVisible() && !view.isHidden())
        val none: View? = null
        none.hide()
        // On a null view all three queries are false, and hide did not throw.
        assertFalse(none.isVisible() || none.isInVisible() || none.isHidden())

        val text = TextView(activity)
        text.disable()
        assertFalse(text.isEnabled)
        // disable also sets a fixed background color.
        assertEquals(0x45383838, text.color())
        text.enable(null)                                  // null only enables
        assertTrue(text.isEnabled)
        assertEquals(0x45383838, text.color())
        // An unparsable color passed to disable gives the default background color.
        text.disable("bad")
        assertEquals(Color.parseColor("#fecf09"), text.color())
        text.setTextColorWithException(Color.RED)
        // An unparsable text color is ignored, so the earlier red stays.
        text.setTextColorWithException("bad")
        assertEquals(Color.RED, text.currentTextColor)
        val left = GradientDrawable()
        text.setCompoundDrawables(left, null, null, null)
        text.setDrawableColor("#00ff00")
        // The color is applied as a filter to the left compound drawable.
        assertNotNull(left.colorFilter)

        val image = AppCompatImageView(activity)
        // A null drawable leaves the image empty.
        image.setTintedDrawable(Color.RED, null)
        assertNull(image.drawable)
        image.setTintedDrawable("#ff0000", R.drawable.ic_notification)
        assertNotNull(image.drawable)
        // The tint stays on this image: another drawable of the same resource keeps no tint.
        val plain = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_notification, null)!!
        val other = plain.constantState!!.newDrawable()
        image.setTintedDrawable(Color.RED, plain)
        // The shared constant state is read by reflection. A null mTint there shows the tint did
        // not leak to other drawables of the resource.
        assertNull(other.constantState!!.javaClass.getDeclaredField("mTint").apply { isAccessible = true }.get(other.constantState))
        assertThrows(IllegalArgumentException::class.java) { image.setTintedDrawable("red!", R.drawable.ic_notification) }

        val group = LinearLayout(activity)
        val inner = FrameLayout(activity).apply { addView(View(activity)) }
        group.addView(text)
        group.addView(inner)
        // Only direct children are listed, so the FrameLayout's own child is not included.
        val children = group.getAllChildren()
        group.removeAllViews()
        // The list taken before removeAllViews still holds both views, so it is a snapshot.
        assertEquals(listOf(text, inner), children)
    }

    @Test
    fun snackbarActionIsPostedThenDismissed() {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        (null as View?).showSnackbar("x")
        root.showSnackbar(null)
        ShadowLooper.idleMainLooper()
        assertEquals(0, root.childCount)

        var ran = 0
        root.showSnackbar("Saved", "Undo", { ran++ })
        ShadowLooper.idleMainLooper()
        val bar = root.getChildAt(0)
        assertEquals("Saved", bar.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())
        bar.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        // The click does not run the action right away.
        assertEquals(0, ran)
        ShadowLooper.idleMainLooper()
        // After one looper pass the action has run once and the snackbar has left the content
        // view.
        assertEquals(1, ran)
        assertEquals(0, root.childCount)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun contextStringPackageActivityAndFragmentHelpers() {
        // 10 dp × 3 = 30 px.
        assertEquals(30, activity.dpToPixel(10f))
        assertEquals(2, activity.dpToPixel(0.9f))          // 2.7 px truncated

        val parent = LinearLayout(activity)
        val inflated = activity.inflate(SdkR.layout.fragment_barcode_reader, parent)
        // The parent supplies layout params but the view is not attached to it.
        assertEquals(0, parent.childCount)
        assertTrue(inflated.layoutParams is LinearLayout.LayoutParams)

        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        activity.copyToClipboard("abc")
        // A null text leaves the earlier clip in place.
        activity.copyToClipboard(null)
        assertEquals("abc", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("text", clipboard.primaryClip!!.description.label)

        assertNull(null.toHtml())
        assertEquals("a\nb", "<p>a</p><p>b</p>".toHtml().toString().trim())
        assertTrue("me@example.com".isValidEmail())
        assertFalse("me@".isValidEmail())
        assertFalse((null as String?).isValidEmail())

        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        assertFalse(activity.packageManager.hasBLE())
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        assertTrue(activity.packageManager.hasBLE())

        val fragments = activity.supportFragmentManager
        // A commit without the back stack returns a negative id. The second commit adds to the
        // back stack and returns a real id.
        assertTrue(fragments.beginTransaction().load(android.R.id.content, Fragment(), "a") < 0)
        assertTrue(fragments.beginTransaction().load(android.R.id.content, Fragment(), "b", true) >= 0)
        fragments.executePendingTransactions()
        assertEquals(1, fragments.backStackEntryCount)
        // Fragment "b" is the last one added to the content view, so it is the one found there.
        assertEquals("b", fragments.findFragmentById(android.R.id.content)!!.tag)

        activity.finish(false)
        assertTrue(activity.isFinishing)
        // finish(false) sets RESULT_CANCELED, and finish(true) on a second activity sets
        // RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        val other = Robolectric.buildActivity(Host::class.java).setup().get()
        other.finish(true)
        assertEquals(Activity.RESULT_OK, shadowOf(other).resultCode)
    }
}
