/*
 * Tests the permission messages on an app launched fresh for each test, with Robolectric's shadows
 * as Android's permission state. A GET_PERMISSION that must ask leaves a request in
 * AppHost.pendingPermission. asked reads that request, and answerPermission resolves it by
 * granting or denying the same names and setting the rationale flag that comes back as
 * willShowPermissionAlertAgain. Each reply is compared as the full script last sent to the page.
 */
package `in`.braderel.sdk.permission

import android.Manifest
import android.net.Uri
import android.provider.Settings
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** CHECK_PERMISSION, GET_PERMISSION and OPEN_APP_SETTINGS, the user's answers played by the host. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val host = AppHost().launch()

    /**
     * post settles before it returns, so the newest script is already the reply to the message
     * just posted.
     */
    private fun last() = RecordingWebView.scripts.last()

    /**
     * askAgain fills willShowPermissionAlertAgain, which these tests tie to the rationale flag
     * that answerPermission sets.
     */
    private fun reply(type: String, module: String, status: String, askAgain: Boolean) =
        """window.onReceiveMessage({"message":"$type","data":{"module":"$module","status":"$status","willShowPermissionAlertAgain":$askAgain}});true;"""

    /** What HomeActivity asks the user for (MainActivity's notification request at launch is left unanswered). */
    private fun asked() = host.pendingPermission?.takeIf { it.first is HomeActivity }
        ?.second?.intent?.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")

    @Test
    fun checkPermissionReportsWhatIsGranted() {
        host.post("""{"message":"CHECK_PERMISSION","data":{"module":"CAMERA"}}""")
        // CHECK_PERMISSION only reads the state: it reports denied and makes no request.
        assertEquals(reply("CHECK_PERMISSION", "CAMERA", "DENIED", false), last())
        assertNull(asked())

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        host.post("""{"message":"CHECK_PERMISSION","data":{"module":"CAMERA"}}""")
        assertEquals(reply("CHECK_PERMISSION", "CAMERA", "ACCEPTED", false), last())
    }

    @Test
    fun getPermissionAsksForFineAndCoarseLocationAndReportsTheGrant() {
        host.post("""{"message":"GET_PERMISSION","data":{"module":"LOCATION_KEY"}}""")
        // One module can stand for several Android permissions, asked for in one request.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked())
        host.answerPermission(grant = true)
        assertEquals(reply("GET_PERMISSION", "LOCATION_KEY", "ACCEPTED", false), last())

        // Granted already: answered at once, nothing asked.
        host.post("""{"message":"GET_PERMISSION","data":{"module":"LOCATION_KEY"}}""")
        assertNull(asked())
        assertEquals(reply("GET_PERMISSION", "LOCATION_KEY", "ACCEPTED", false), last())
    }

    @Test
    fun deniedPermissionsTellWhetherAndroidWillAskAgain() {
        host.post("""{"message":"GET_PERMISSION","data":{"module":"CAMERA"}}""")
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked())
        // Denied while Android would still ask again, so the reply carries true.
        host.answerPermission(grant = false, askAgain = true)
        assertEquals(reply("GET_PERMISSION", "CAMERA", "DENIED", true), last())
        host.post("""{"message":"CHECK_PERMISSION","data":{"module":"CAMERA"}}""")
        // CHECK_PERMISSION reports the same true flag after the denial.
        assertEquals(reply("CHECK_PERMISSION", "CAMERA", "DENIED", true), last())

        host.post("""{"message":"GET_PERMISSION","data":{"module":"LOCATION_KEY"}}""")
        // Denied for good, so the flag is false.
        host.answerPermission(grant = false, askAgain = false)
        assertEquals(reply("GET_PERMISSION", "LOCATION_KEY", "DENIED", false), last())

        // Only the permission not yet granted is asked for, and its answer is the one reported.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        host.post("""{"message":"GET_PERMISSION","data":{"module":"BLUETOOTH"}}""")
        assertArrayEquals(arrayOf(Manifest.permission.BLUETOOTH_CONNECT), asked())
        host.answerPermission(grant = false, askAgain = true)
        // The module is reported DENIED even though one of its two permissions is granted.
        assertEquals(reply("GET_PERMISSION", "BLUETOOTH", "DENIED", true), last())
    }

    @Test
    fun unknownModulesAreAnsweredWithAnError() {
        for (type in listOf("CHECK_PERMISSION", "GET_PERMISSION")) {
            // A module the SDK does not map gets code 500 with the same generic message under both
            // message types.
            host.post("""{"message":"$type","data":{"module":"READ_PHONE_STATE"}}""")
            assertEquals(
                """window.onReceiveMessage({"message":"$type","error":{"code":500,"message":"Something went wrong or the error stack"}});true;""",
                last()
            )
        }
        // Neither unknown module led to a permission request.
        assertNull(asked())
    }

    @Test
    fun openAppSettingsShowsTheAppsDetails() {
        host.post("""{"message":"OPEN_APP_SETTINGS","data":{}}""")
        val intent = host.started.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The data names this app's package, so the settings screen opens on its details.
        assertEquals(Uri.parse("package:" + host.app.packageName), intent.data)
    }
}
