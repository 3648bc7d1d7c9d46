/*
 * Checks how the SDK reacts to messages from the page and to events from the platform and the
 * WebView. Some messages start other apps, whose Intents are read from host.started or from the
 * application's started-activity queue. Others are answered through window.onReceiveMessage and
 * read from RecordingWebView.scripts. The WebViewClient and WebChromeClient on the home WebView
 * are taken from the Robolectric shadows and called directly. The host answers the activity
 * results and permission prompts they cause.
 */
package `in`.braderel.sdk

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Share, links, exit, unknown messages, back, network, the page's links and requests. */
@RunWith(RobolectricTestRunner::class)
class PageEventsTest {
    /**
     * JUnit makes a new instance per test, so each test has a freshly launched host.
     */
    private val host = AppHost().launch()
    /**
     * A getter, so it reads the shared recording at the moment of use.
     */
    private val page get() = RecordingWebView.scripts

    /**
     * Builds the exact script text the page receives for a JSON message.
     */
    private fun reply(json: String) = "window.onReceiveMessage($json);true;"

    @Test
    fun shareAndOpenLinkHandTheContentToOtherApps() {
        host.post("""{"message":"share","data":{"content":"Ride with me: CODE42"}}""")
        // share wraps an ACTION_SEND, with the content as EXTRA_TEXT, inside a chooser.
        val chooser = host.started.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Ride with me: CODE42", send.getStringExtra(Intent.EXTRA_TEXT))

        // openLink starts an ACTION_VIEW on the given link.
        host.post("""{"message":"openLink","data":{"link":"https://help.example/faq"}}""")
        assertEquals(Intent.ACTION_VIEW, host.started.last().action)
        assertEquals(Uri.parse("https://help.example/faq"), host.started.last().data)
    }

    @Test
    fun exitClosesTheScreenAndUnknownMessagesAreAnsweredWith501() {
        host.post("""{"message":"NO_SUCH_MESSAGE","data":{}}""")
        // An unknown message is answered under its own name with code 501.
        assertEquals(reply("""{"message":"NO_SUCH_MESSAGE","error":{"code":501,"message":"un-known message"}}"""), page.last())

        // home is taken before exit, so the finishing check applies to that same instance.
        val home = host.home
        host.post("""{"message":"exit","data":{}}""")
        assertTrue(home.isFinishing)
        assertEquals(reply("""{"message":"exit","error":{"code":501,"message":"un-known message"}}"""), page.last())
    }

    @Test
    fun backPressAndNetworkChangesAreToldToThePage() {
        // Back goes to the page as hardwareBack and does not finish the activity.
        host.back()
        assertEquals(reply("""{"message":"hardwareBack","data":{}}"""), page.last())
        assertFalse(host.home.isFinishing)

        val connectivity = host.app.getSystemService(ConnectivityManager::class.java)
        // Every network callback registered with ConnectivityManager is driven by hand, and settle
        // lets the resulting message reach the page.
        val callbacks = shadowOf(connectivity).networkCallbacks
        callbacks.forEach { it.onLost(ShadowNetwork.newInstance(7)) }
        host.settle()
        assertEquals(reply("""{"message":"NETWORK_STATUS","data":{"isConnected":false}}"""), page.last())
        // Loss and then availability are reported as NETWORK_STATUS with isConnected false, then
        // true.
        callbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        host.settle()
        assertEquals(reply("""{"message":"NETWORK_STATUS","data":{"isConnected":true}}"""), page.last())
    }

    @Test
    fun linksInThePageGoToTheAppsThatHandleThem() {
        val webView = host.home.webview
        val client = shadowOf(webView).webViewClient
        // Registers an activity of package pkg that resolves the intent, so the package manager
        // sees an app for it.
        val installed = { intent: Intent, pkg: String ->
            shadowOf(host.app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" }
            })
        }
        installed(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:care@app.example")), "mail.app")
        installed(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+911234")), "dialer.app")

        // mailto: and tel: links are kept out of the WebView (true) and started as ACTION_SENDTO
        // and ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:care@app.example"))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(host.app).nextStartedActivity.action)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+911234"))
        assertEquals(Intent.ACTION_DIAL, shadowOf(host.app).nextStartedActivity.action)
        // Without the maps app any viewer gets the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/maps?q=12.9,77.6"))
        val maps = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // No package is set on the Intent, so the choice of viewer is left to the system.
        assertEquals(null, maps.`package`)
        // A link to the app's own page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/#/rides"))
    }

    @Test
    fun fileChooserCameraAndLocationRequestsOfThePageAreAnswered() {
        val webView = host.home.webview
        val chrome = shadowOf(webView).webChromeClient
        var chosen: Array<Uri>? = null
        // Takes the place of the params the WebView passes when the page asks for one image file.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // true tells the WebView that the chooser is handled; the callback then gets the picked
        // Uri once the host answers RESULT_OK.
        assertTrue(chrome.onShowFileChooser(webView, ValueCallback { chosen = it }, params))
        host.settle()
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/picked/1")))
        assertEquals(listOf(Uri.parse("content://media/picked/1")), chosen?.toList())

        var granted: Array<String>? = null
        // The page's video-capture request is granted with the same resources once the host
        // accepts the runtime permission prompt.
        chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://app.example/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources }
            override fun deny() {}
        })
        host.settle()
        host.answerPermission(true)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted?.toList())

        var located: Boolean? = null
        // Refusing the location permission reaches the geolocation callback as allow false.
        chrome.onGeolocationPermissionsShowPrompt("https://app.example", GeolocationPermissions.Callback { _, allow, _ -> located = allow })
        host.settle()
        host.answerPermission(false)
        assertEquals(false, located)
    }
}
