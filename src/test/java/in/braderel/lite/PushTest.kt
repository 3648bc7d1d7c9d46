/*
 * Runs whole push flows against a local API server: a data push shown and handed to HomeActivity,
 * a CleverTap push rendered by CleverTap after the page sets CleverTap up, and a new FCM token
 * registered for the signed-in user. startServer() points both networking URL properties at the
 * server before each test's launch, and stopServer() shuts it down after. Each test launches its
 * own host and waits with await or settle, since these paths finish on other threads.
 */
package `in`.braderel.lite

import android.app.NotificationManager
import android.content.Context
import android.widget.Button
import com.example.standin.ApiStandInServer
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.newToken
import `in`.braderel.lite.host.push
import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.vanderInterface.VogoSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var server: ApiStandInServer

    @Before
    fun startServer() {
        server = ApiStandInServer.start()
        // Set before AppHost().launch(), so the networking clients created during launch already
        // talk to this server.
        System.setProperty("networking.consumer.url", server.baseUrl())
        System.setProperty("networking.fleet.url", server.baseUrl())
    }

    @After
    fun stopServer() = server.shutdown()

    private fun notifications(host: AppHost) =
        shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** A data push becomes a notification on its type's channel and reaches HomeActivity's receiver. */
    @Test
    fun dataPushIsShownAndReachesHomeActivity() {
        val host = AppHost().launch()
        // Id 7 is used to look the notification up in the manager.
        host.push(mapOf("title" to "Ride started", "body" to "Enjoy the ride", "type" to "RIDE", "notificationId" to "7"))

        val shown = notifications(host).getNotification(7)
        assertEquals("Ride", shown.channelId)
        assertEquals("Ride started", shown.extras.getString("android.title"))
        assertEquals("Enjoy the ride", shown.extras.getString("android.text"))
        // Tapping the notification opens HomeActivity.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        // HomeActivity logs the Notification it received, so this shows the data push reached it.
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").any { "Notification obj= Notification(title=Ride started" in it.msg })
        // The notification and its tap intent go to this app's receiver alone.
        val handedOn = shadowOf(host.app).broadcastIntents.single { it.action == "com.VoDrive.NOTIFICATION" }
        assertEquals(host.app.packageName, handedOn.`package`)
    }

    /** A CleverTap push goes to CleverTap's renderer (once the PWA has set CleverTap up), not to the SDK. */
    @Test
    fun cleverTapPushGoesToCleverTap() {
        val host = AppHost().launch()
        // The page must send clevertapInit first; without it CleverTap has no instance to render
        // with.
        host.post("""{"message":"clevertapInit","data":{"clevertapInitPayload":{"newUser":false,"userData":{"mobile":"9876543210","userHash":"h1","lat":"12.9","long":"77.6"}}}}""")
        val cleverTap = mapOf("wzrk_pn" to "true", "wzrk_acct_id" to "CLEVERTAP_ACCOUNT_ID", "wzrk_cid" to "Promotions",
            "type" to "RIDE", "notificationId" to "8")
        host.push(cleverTap)
        // A wait, so a late notification would still appear before the check.
        host.settle(1000)
        assertTrue(notifications(host).allNotifications.isEmpty()) // nothing to render, and not the SDK's
        // With a title (nt) and a message (nm) added, CleverTap now has something to render.
        host.push(cleverTap + mapOf("nt" to "Offer", "nm" to "Half price rides"))
        assertTrue(host.await { notifications(host).allNotifications.isNotEmpty() })
        // A further wait before single(), so a second notification would fail the test.
        host.settle(500)
        val shown = notifications(host).allNotifications.single()
        // The channel comes from wzrk_cid, not from the RIDE type.
        assertEquals("Promotions", shown.channelId)
        assertEquals("Offer", shown.extras.getString("android.title"))
        assertEquals("Half price rides", shown.extras.getString("android.text"))
    }

    /** A new token is registered with the consumer API for the signed-in user. */
    @Test
    fun newTokenIsRegisteredWhenSignedIn() {
        val host = AppHost().launch()
        val main = host.stack.first().first.get() as MainActivity
        // The chaloTest button signs in; the log line confirms the token exchange finished.
        main.findViewById<Button>(R.id.chaloTest).performClick()
        assertTrue(host.await { ShadowLog.getLogsForTag("exchangeToken").any { it.msg == "Chalo Token Received- true" } })
        host.newToken("fcm-1")
        // The server records the new token under the user "abc".
        assertTrue(host.await { server.pushTokenOf("abc") == "fcm-1" })
        assertTrue(host.await { ShadowLog.getLogsForTag("PushService").any { it.msg == "Device Registered : fcm-1" } })
        host.settle()
        // Registering the token leaves the user's tokens in place.
        assertFalse(VogoSdk.getVogoInstance(host.app)!!.isTokenRequired())  // the signed-in user's tokens stay
    }
}
