/*
 * Delivers a serialised message by calling window.onReceiveMessage in the webview, then logs the
 * script result with message.message.
 */
package `in`.braderel.sdk

import android.util.Log
import `in`.braderel.sdk.model.RequestMessageNtoPWA

internal fun HomeActivity.sendMessageToPwaWebview(finalMessageToPWA: String, message: RequestMessageNtoPWA<*>) {
    // The string is inserted unquoted, so it must already be a valid JavaScript expression such as
    // a JSON literal.
    val script = "window.onReceiveMessage($finalMessageToPWA);true;"
    webview.evaluateJavascript(
        script
    ) { value ->
        Log.d("HomeActivity", "sendMessageToPWA response : ${message.message}:${value}")
    }
}
