/*
 * Sends data pushes through AppHost.push and reads the results back from the shadowed
 * NotificationManager, keyed by the notificationId each push carries. The tests cover channel
 * choice by type, which types reach the home screen's local broadcast, sticky, dismiss, silent and
 * version-range handling, a directly started PushIntentService, and picture versus text styles. A
 * fresh launched host per test means earlier notifications do not carry over. Each push is handled
 * before push() returns, so the assertions can follow it directly.
 */
package com.notification

import android.app.Notification.FLAG_ONGOING_EVENT
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Base64
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.notification.models.Notification
import com.notification.services.PushIntentService
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.push
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The branches a pushed notification takes between the messaging service and the NotificationManager. */
@RunWith(RobolectricTestRunner::class)
class NotificationFlowTest {
    private val host = AppHost().launch()
    private val manager = host.app.getSystemService(NotificationManager::class.java)
    /**
     * A getter, so each read takes the shadow afresh.
     */
    private val shown get() = shadowOf(manager)

    /**
     * Defaults carry title T<id>, body B<id> and the id; map + lets extra pairs such as type
     * replace or add keys.
     */
    private fun push(id: Int, vararg data: Pair<String, String>) =
        host.push(mapOf("title" to "T$id", "body" to "B$id", "notificationId" to "$id") + data)

    @Test
    fun eachTypeGoesToItsChannelAndOnlyRidesReachHomeActivity() {
        val toHome = mutableListOf<String?>()
        // Listens on the local broadcast the flow sends toward the home screen, collecting each
        // notification's title.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                toHome.add(intent.getParcelableExtra<Notification>("notification-data")?.title)
            }
        }, IntentFilter("action-notification-data"))

        // Type to expected channel: the lowercase "payment" still maps to Payment, and APP_UPDATE
        // and NEWS both fall into Others.
        val types = listOf("RIDE" to "Ride", "BIKE" to "Bike", "payment" to "Payment", "KYC" to "Kyc",
            "OFFERS" to "Offers", "APP_UPDATE" to "Others", "NEWS" to "Others")
        // Each notificationId is the list index, so id 0 is RIDE and id 1 is BIKE.
        types.forEachIndexed { id, (type, _) -> push(id, "type" to type) }
        // A push with no type lands in Others too.
        push(types.size)

        types.forEachIndexed { id, (_, channel) -> assertEquals(channel, shown.getNotification(id).channelId) }
        assertEquals("Others", shown.getNotification(types.size).channelId)
        // Only the RIDE and BIKE pushes (ids 0 and 1) were broadcast toward home.
        assertEquals(listOf("T0", "T1"), toHome)
        assertEquals(NotificationManager.IMPORTANCE_MAX, manager.getNotificationChannel("Payment").importance)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel("Bike").importance)
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("Others").importance)
    }

    @Test
    fun dismissSilentAndVersionWindow() {
        push(7, "type" to "RIDE", "sticky" to "true")
        // sticky=true makes the notification ongoing.
        assertTrue(shown.getNotification(7).flags and FLAG_ONGOING_EVENT != 0)
        // A DISMISS push with the same id cancels the shown notification and shows nothing of its
        // own.
        push(7, "type" to "DISMISS")
        assertNull(shown.getNotification(7))

        push(9, "silent" to "true")
        push(10, "minSupportedVersion" to "237")
        push(11, "maxSupportedVersion" to "235")
        // Silent pushes show nothing, and a minimum of 237 or a maximum of 235 both exclude the
        // version being compared.
        assertTrue(shown.allNotifications.isEmpty())
        push(12, "minSupportedVersion" to "236", "maxSupportedVersion" to "300")
        assertNotNull(shown.getNotification(12))

        // An event handed in as such, with no tap intent of the caller's: shown, and a tap opens the app.
        PushIntentService.startService(host.app, OfferEvent(Notification("T13", "B13", Notification.Type.OFFER, notificationId = 13)))
        // Lets the started service run before its notification is read.
        host.settle()
        assertEquals("in.braderel.lite.MainActivity", shadowOf(shown.getNotification(13).contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun imageUriGivesBigPictureElseBigText() {
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0)
        val images = MockWebServer()
        // The first image request gets the PNG bytes and the second a 404.
        images.enqueue(MockResponse().setBody(Buffer().write(png)).setHeader("Content-Type", "image/png"))
        images.enqueue(MockResponse().setResponseCode(404))
        images.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            // Push 1 gets a loadable image, push 2 a missing one, push 3 none.
            push(1, "imageUri" to images.url("/a.png").toString())
            push(2, "imageUri" to images.url("/gone.png").toString())
            push(3)
        } finally {
            // The server is shut down before the asserts, so each image fetch has already finished
            // inside push().
            images.shutdown()
        }
        val picture = shown.getNotification(1).extras
        assertEquals(android.app.Notification.BigPictureStyle::class.java.name, picture.getString("android.template"))
        // A failed download falls back to the same BigTextStyle as no image, with the title also
        // used as the big title.
        for (id in 2..3) {
            val extras = shown.getNotification(id).extras
            assertEquals(android.app.Notification.BigTextStyle::class.java.name, extras.getString("android.template"))
            assertEquals("T$id", extras.getString("android.title.big"))
        }
    }
}
