/*
 * Passes a serialised message to window.onReceiveMessage in the webview and logs the script
 * result; it is private to this file.
 */
package `in`.braderel.sdk

import android.util.Log
import `in`.braderel.sdk.model.RequestMessageNtoPWA

private fun HomeActivity.sendPaymentMessageToPwaWebview(finalMessageToPWA: String,message:RequestMessageNtoPWA<*>) {
    val script = "window.onReceiveMessage(${finalMessageToPWA});true;"
    webview.evaluateJavascript(
        script
    ) { value ->
        Log.d("HomeActivity", "sendMessageToPWA response : ${message.message}:${value}")
    }
}
