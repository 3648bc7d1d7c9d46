/*
 * Launches the app as the launcher would and checks MainActivity's work: booting the SDK and
 * opening its home at the default URL, the notification-permission flow when denied with or
 * without a second ask, the boot, open and shut-down buttons, and the signed-in broadcast that
 * passes the FCM token on. main is a getter over the host's stack, so it always names the current
 * first activity, and click() settles the looper after each tap so its effects are visible.
 */
package `in`.braderel.lite

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.braderel.kvstore.JsonKVStore
import com.google.firebase.messaging.FirebaseMessaging
import io.branch.referral.Branch
import `in`.braderel.lite.host.AppHost
import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.sharedPref.JsonKVStoreLocal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** MainActivity as the launcher starts it: the SDK boot, the permission, the buttons, the receivers. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val host = AppHost().launch()
    private val main get() = host.stack.first().first.get() as MainActivity

    /**
     * Every HomeActivity still on the host's stack, in stack order.
     */
    private fun homes() = host.stack.map { it.first.get() }.filterIsInstance<HomeActivity>()

    private fun click(id: Int) {
        main.findViewById<android.view.View>(id).performClick()
        host.settle()
    }

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun launchBootsTheSdkAndOpensItsHomeAtTheDefaultUrl() {
        // Launch alone opened exactly one HomeActivity, loaded at the default URL.
        assertEquals("https://app.example/", shadowOf(homes().single().webview).lastLoadedUrl)
        assertNotNull(Branch.getInstance())
        val tokens = JsonKVStore(host.app, "tokens")
        // Boot writes the vendor name and build number to the "tokens" store and mirrors the name
        // to the local store, along with keep-alive set to true.
        assertEquals("base_vogo_android", tokens.getString("KEY_VENDOR_NAME"))
        assertEquals("249", tokens.getString("KEY_VENDOR_BUILD_NUMBER"))
        val local = JsonKVStoreLocal(host.app, JsonKVStoreLocal.STORE)
        assertEquals("base_vogo_android", local.getString("KEY_VENDOR_NAME"))
        assertTrue(local.getBoolean("KEY_KEEP_ALIVE"))
    }

    @Test
    fun deniedNotificationPermissionIsExplainedAndAskedAgain() {
        // The SDK screen is left first, so MainActivity is in front when it asks again.
        host.post("""{"message":"exit","data":{}}""")
        // The pending request is for POST_NOTIFICATIONS alone, read from the permission request
        // intent's extra.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
            host.pendingPermission!!.second.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.single())
        // Denied with asking still allowed: a rationale dialog appears and no request is left
        // pending.
        host.answerPermission(grant = false, askAgain = true)
        val rationale = latestDialog()
        assertEquals("Needed Permissions", shadowOf(rationale).title)
        assertEquals("Notification permission is required, to show notifications", shadowOf(rationale).message)
        assertNull(host.pendingPermission)

        // The rationale's positive button asks again, and granting it shows a toast.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertNotNull(host.pendingPermission)
        host.answerPermission(grant = true)
        assertEquals("notification permission granted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationPermissionDeniedForGoodLeadsToTheAppSettings() {
        // Denied for good: a dialog with the same title appears, but no toast.
        host.answerPermission(grant = false, askAgain = false)
        val settings = latestDialog()
        assertEquals("Needed Permissions", shadowOf(settings).title)
        assertNull(ShadowToast.getLatestToast())

        // The positive button closes the dialog and opens this package's app-details settings.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertFalse(settings.isShowing)
        val opened = host.started.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals(Uri.parse("package:in.braderel.lite"), opened.data)
    }

    @Test
    fun buttonsBootOpenTheFieldsUrlAndShutDown() {
        // Clearing the tokens first shows that the boot button itself writes the vendor name.
        host.app.getSharedPreferences("tokens", 0).edit().clear().commit()
        click(R.id.main_screen_boot_btn)
        assertEquals("base_vogo_android", JsonKVStore(host.app, "tokens").getString("KEY_VENDOR_NAME"))

        val field = main.findViewById<EditText>(R.id.edtUrl)
        // A full URL with a query is opened as typed, in a second HomeActivity.
        field.setText("https://app.example/rides?city=blr")
        click(R.id.main_screen_open_btn)
        assertEquals(2, homes().size)
        assertEquals("https://app.example/rides?city=blr", shadowOf(homes().last().webview).lastLoadedUrl)

        // Not a URL (here: no scheme): the default one is opened.
        field.setText("app.example/rides")
        click(R.id.main_screen_open_btn)
        assertEquals(3, homes().size)
        assertEquals("https://app.example/", shadowOf(homes().last().webview).lastLoadedUrl)

        // Kept because main cannot be read once MainActivity has left the stack.
        val screen = main
        click(R.id.main_screen_shut_down_btn)
        assertTrue(screen.isFinishing)
        // Shut down finishes MainActivity and removes it from the stack.
        assertTrue(host.stack.none { it.first.get() is MainActivity })
    }

    @Test
    fun signedInUserHandsTheFcmTokenToTheSdk() {
        fun signedIn(loggedIn: Boolean) {
            // A local broadcast with isLoggedIn, settled so MainActivity's receiver has run before
            // the logs are read.
            LocalBroadcastManager.getInstance(host.app)
                .sendBroadcast(Intent("action-user-signed-in").putExtra("isLoggedIn", loggedIn))
            host.settle()
        }
        // Collects NetworkClass log lines that start with registerFcmToken, one per hand-over.
        val handed = { ShadowLog.getLogsForTag("NetworkClass").map { it.msg }.filter { it.startsWith("registerFcmToken") } }

        signedIn(false)
        // A signed-out broadcast passes nothing on.
        assertTrue(handed().isEmpty())

        // Signed in, the token reaches NetworkClass exactly once, and the log line holds the
        // Firebase token.
        signedIn(true)
        // No access token is stored, so the SDK sends nothing on: its NetworkClass is where the token ends.
        assertEquals(listOf("registerFcmToken: " + FirebaseMessaging.getInstance().token.result), handed())
    }
}
