/*
 * Exercises GET_LOCATION end to end. Permissions and the location switch are set on Robolectric's
 * shadows, a fix is fed with locationFix, and the settings resolution is started by reflection on
 * the activity's own LocationHelper. Replies are compared as whole window.onReceiveMessage
 * scripts, so key order and number format are part of the check. The resolution's result is played
 * through AppHost.answer, which reaches the activity through pendingExternal.
 */
package `in`.braderel.sdk.location

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.brivono.LocationHelper
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.lite.host.locationFix
import `in`.braderel.sdk.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** GET_LOCATION through LocationHelper (LocationManager here: Robolectric has no Play services), its failures and the settings resolution. */
@RunWith(RobolectricTestRunner::class)
class LocationTest {
    /**
     * JUnit makes a new instance for each test, so every test launches its own app.
     */
    private val host = AppHost().launch()
    private val page get() = RecordingWebView.scripts
    private val getLocation = """{"message":"GET_LOCATION","data":{}}"""
    /**
     * The exact script the page gets for the fix fed below, with the mock-provider flag false.
     */
    private val fixReply =
        """window.onReceiveMessage({"message":"GET_LOCATION","data":{"latitude":12.9716,"longitude":77.5946,"location_from_mock_provider":false}});true;"""

    private fun error(code: Int, message: String) =
        """window.onReceiveMessage({"message":"GET_LOCATION","error":{"code":$code,"message":"$message"}});true;"""

    private fun grantLocation() =
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** What FusedLocationProvider hands its listener on a ResolvableApiException: the settings check's PendingIntent. */
    private fun settingsResolution() {
        // The helper is a private field of BaseActivity. It is read from the live HomeActivity, so
        // resolve acts on the same instance that serves the page.
        val helper = BaseActivity::class.java.getDeclaredField("locationHelper").apply { isAccessible = true }.get(host.home)
        val check = Intent("com.google.android.gms.location.settings.CHECK_SETTINGS")
        (helper as LocationHelper).resolve(PendingIntent.getActivity(host.app, 0, check, PendingIntent.FLAG_IMMUTABLE))
        host.settle()
        assertEquals(check.action, host.pendingExternal!!.second.intent.action)
    }

    @Test
    fun getLocationAnswersWithTheDevicesFix() {
        grantLocation()
        host.post(getLocation)
        host.locationFix(12.9716, 77.5946)
        assertEquals(fixReply, page.last())
        assertEquals(1, page.count { "GET_LOCATION" in it })  // answered once
    }

    @Test
    fun noPermissionAndGpsOffAreReported() {
        host.post(getLocation)
        assertEquals(error(403, "Permission denied"), page.last())

        grantLocation()
        // Location switched off with permissions granted gives 400 rather than 403.
        shadowOf(host.app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        host.post(getLocation)
        assertEquals(error(400, "GPS is turned off"), page.last())
    }

    @Test
    fun declinedSettingsResolutionShowsTheLocationDialog() {
        grantLocation()
        host.post(getLocation)

        // Declined: the dialog's OK opens the location settings.
        settingsResolution()
        host.answer(Activity.RESULT_CANCELED, null)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Location is needed to continue. Turn it on in settings.", shadowOf(dialog).message)
        // The positive button opens the system location settings, which AppHost records in
        // started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.started.last().action)

        // Accepted: the location is asked for again.
        settingsResolution()
        // RESULT_OK makes the helper ask for the location again, so a new fix is answered like the
        // first.
        host.answer(Activity.RESULT_OK, null)
        host.locationFix(12.9716, 77.5946)
        assertEquals(fixReply, page.last())

        // Declined again: Exit closes the screen.
        settingsResolution()
        host.answer(Activity.RESULT_CANCELED, null)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Taken before the click, because once the screen finishes, settle drops it from the stack
        // and host.home would find no HomeActivity.
        val home = host.home
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        host.settle()
        assertTrue(home.isFinishing)
    }
}
