/*
 * Launches the app and checks that MainActivity shows its buttons and URL field, that the SDK's
 * HomeActivity registers its JavaScript bridge on its WebView, and that the shared preloaded
 * WebView takes layout params of its new container's type when moved.
 */
package `in`.braderel.lite

import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import `in`.braderel.lite.host.AppHost
import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.webViewClient.PreLoadWebView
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
    fun launcherShowsTheMainScreenAndTheSdkHomeExposesItsBridge() {
        val host = AppHost().launch()
        // The first entry of the host's stack is the launched MainActivity.
        val main = host.stack.first().first.get() as MainActivity
        // All six ids must resolve to Button views.
        listOf(R.id.main_screen_boot_btn, R.id.main_screen_open_btn, R.id.main_screen_shut_down_btn,
            R.id.chaloTest, R.id.nearbyApi, R.id.vogoStationList).forEach {
            assertTrue(main.findViewById<android.view.View>(it) is Button)
        }
        assertTrue(main.findViewById<android.view.View>(R.id.edtUrl) is EditText)

        // The page reaches the SDK through the object HomeActivity exposes under the name it posts to.
        val home = host.home
        assertTrue(shadowOf(home.webview).getJavascriptInterface(HomeActivity.JS_INTERFACE_NAME) is VogoJavaScriptInterface)

        // In a container that sits in another layout type, the shared WebView gets params of its container's type.
        val container = FrameLayout(host.app)
        // The container sits in a LinearLayout with a height of 300.
        LinearLayout(host.app).addView(container, ViewGroup.LayoutParams.MATCH_PARENT, 300)
        // Called before addViewInParent, so the shared WebView has no parent when it is added.
        PreLoadWebView.removeParent()
        val moved = PreLoadWebView.addViewInParent(host.app, container)
        assertTrue(moved.layoutParams is FrameLayout.LayoutParams)
        // The WebView keeps its container's 300 height under the FrameLayout params.
        assertEquals(300, moved.layoutParams.height)
    }
}
