/*
 * Answers the WebView's file inputs, permission prompts and geolocation prompts through AndroidX
 * activity-result launchers registered on the host activity. Each WebView callback stores its
 * pending request in a field and launches the matching contract. The launcher's result lambda then
 * answers that stored request and clears it. registerForActivityResult must run before the
 * activity reaches STARTED, so this client has to be constructed early, for example in onCreate.
 */
package `in`.braderel.sdk.webViewClient

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import `in`.braderel.sdk.HomeActivity

class VogoWebViewChromeClient(activity: HomeActivity) : WebChromeClient() {

    companion object {
        private const val TAG = "VogoWebViewChromeClient"
    }

    private var gFilePathCallback: ValueCallback<Array<Uri>>? = null
    private val fileChooserLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // parseResult yields null for a cancelled pick. The callback is still invoked with
            // that null so the page's pending file input completes.
            gFilePathCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    it.resultCode,
                    it.data
                )
            )
            gFilePathCallback = null
        }
    private var gWebChromeClientPermissionRequest: PermissionRequest? = null
    private val requestPermissionCameraChrome: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                // Only the CAMERA runtime permission is requested. On success every resource the
                // page asked for is granted, and on refusal the whole request is denied.
                gWebChromeClientPermissionRequest?.grant(gWebChromeClientPermissionRequest?.resources)
            } else {
                gWebChromeClientPermissionRequest?.deny()
            }
            gWebChromeClientPermissionRequest = null
        }

    private var webViewGeoRequest: WebViewGeoRequest? = null
    private val requestPermissionLocationChrome: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                webViewGeoRequest?.provideGeoAccessGranted()
            } else {
                webViewGeoRequest?.provideGeoAccessDenied()
            }
            webViewGeoRequest = null
        }

    private var enableLog: Boolean = false

    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        if (enableLog) Log.d(TAG, "$lineNumber-$sourceID:  $message")
        super.onConsoleMessage(message, lineNumber, sourceID)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.d(TAG, "upload value $filePathCallback")
        gFilePathCallback = filePathCallback

        try {
            // If no activity can handle the intent, the stored callback is dropped and false tells
            // WebView the chooser was not handled. true means the launcher result will answer it.
            fileChooserLauncher.launch(fileChooserParams?.createIntent())
        } catch (e: ActivityNotFoundException) {
            gFilePathCallback = null
            return false
        }

        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        gWebChromeClientPermissionRequest = request
        requestPermissionCameraChrome.launch(Manifest.permission.CAMERA)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        webViewGeoRequest = WebViewGeoRequest(origin, callback)
        requestPermissionLocationChrome.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
