package `in`.braderel.lite

import android.widget.Button
import android.widget.EditText
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.webViewClient.VogoJavaScriptInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {

    @Test
    fun launcherShowsMainScreenAndOpensTheSdkHomeAtTheDefaultUrl() {
        val host = AppHost().launch()
        val main = host.stack.first().first.get() as MainActivity
        listOf(R.id.main_screen_boot_btn, R.id.main_screen_open_btn, R.id.main_screen_shut_down_btn,
            R.id.chaloTest, R.id.nearbyApi, R.id.vogoStationList).forEach {
            assertTrue(main.findViewById<android.view.View>(it) is Button)
        }
        assertTrue(main.findViewById<android.view.View>(R.id.edtUrl) is EditText)

        val home = host.home
        assertEquals("https://app.example/", shadowOf(home.webview).lastLoadedUrl)
        assertTrue(shadowOf(home.webview).getJavascriptInterface(HomeActivity.JS_INTERFACE_NAME) is VogoJavaScriptInterface)

        host.post("""{"message":"READ_STRING_KEY","data":{"stringKey":"city"}}""")
        assertEquals(
            """window.onReceiveMessage({"message":"READ_STRING_KEY","data":{"text":"N\/A"}});true;""",
            RecordingWebView.scripts.last()
        )
    }
}
