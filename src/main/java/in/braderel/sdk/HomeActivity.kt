/*
 * Hosts a web app in a shared WebView and serves the requests it posts over a JavaScript bridge:
 * each bridge override checks its input or permission, then starts an activity, a view-model call,
 * a broadcast or a system request, and answers with a RequestMessageNtoPWA tagged with the
 * request's type string. Every answer leaves through sendMessageToPWA, and errors take the same
 * path as an ErrorMessage built from a (code, text) pair. Activity results return through
 * launchers held in fields, and view-model LiveData plus a payment flow collected in onCreate feed
 * further messages. The network callback and both broadcast receivers registered in onCreate are
 * removed in onDestroy.
 */
package `in`.braderel.sdk

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Pair
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brivono.LocationData
import com.brivono.LocationResultCallback
import com.elvevo.models.DortaRixRequest
import com.notification.ReceiveNotificationData
import com.plotline.sdk.Plotline
import com.zenberix.PermissionConstants
import com.zenberix.PermissionsListener
import `in`.braderel.sdk.analytics.AnalyticsJsBridge
import `in`.braderel.sdk.base.BaseActivity
import `in`.braderel.sdk.ble.BleJsBridge
import `in`.braderel.sdk.camera.CameraActivity
import `in`.braderel.sdk.camera.CameraJsBridge
import `in`.braderel.sdk.camera.ScanQrActivity
import `in`.braderel.sdk.constants.JsDataFormatStringConstants
import `in`.braderel.sdk.constants.JsErrorConstants
import `in`.braderel.sdk.constants.JsInterfaceConstants
import `in`.braderel.sdk.location.LocationJsBridge
import `in`.braderel.sdk.location.LocationSettingFragment
import `in`.braderel.sdk.location.LocationSettingInteraction
import `in`.braderel.sdk.model.ClevertapEventData
import `in`.braderel.sdk.model.ErrorMessage
import `in`.braderel.sdk.model.EventConfig
import `in`.braderel.sdk.model.FileMessage
import `in`.braderel.sdk.model.PlainJsonResponseMessage
import `in`.braderel.sdk.model.PlainMessage
import `in`.braderel.sdk.model.ReadChunk
import `in`.braderel.sdk.model.RequestMessageNtoPWA
import `in`.braderel.sdk.payments.PaymentsJsBaseBridge
import `in`.braderel.sdk.permission.PermissionJsBridge
import `in`.braderel.sdk.permission.model.PermissionResponse
import `in`.braderel.sdk.sharedPref.JsonKVConstants
import `in`.braderel.sdk.sharedPref.JsonKVStoreLocal
import `in`.braderel.sdk.utils.FileUtils
import `in`.braderel.sdk.webViewClient.PreLoadWebView
import `in`.braderel.sdk.webViewClient.VogoJavaScriptInterface
import `in`.braderel.sdk.webViewClient.VogoWebViewChromeClient
import java.io.File
import java.net.URLConnection
import java.util.UUID
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The SDK's screen: hosts the PWA in the shared WebView and answers the messages it posts through
 * VogoJavaScriptInterface. Messages arrive on the WebView's bridge thread, so work that touches
 * views, activities or the page goes to the UI thread.
 */
class HomeActivity : BaseActivity(), ReadFileJsBridge, CameraJsBridge, BleJsBridge, LocationJsBridge,
    PermissionJsBridge, AnalyticsJsBridge, PaymentsJsBaseBridge, LocationSettingInteraction {

    companion object {
        private const val TAG = "HomeActivity"
        private const val ARG_URL = "url"

        /** The page posts its messages to window.ReactNativeWebView.postMessage(...). */
        const val JS_INTERFACE_NAME = "ReactNativeWebView"

        /**
         * Used both as the view-model lookup keys and as the JSON field names sent to the page, so
         * the page sees {"access_token": ..., "refresh_token": ...}.
         */
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity context such as
         * the Application.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context, url: String): Intent =
            Intent(context, HomeActivity::class.java)
                .putExtra(ARG_URL, url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        @JvmStatic
        fun onFcmTokenReceived(application: Application, token: String, versionName: String, versionCode: Int) {
            // Passes the token on together with the app's version name and code.
            ReceiveNotificationData.receiveFCMToken(application, token, versionName, versionCode)
        }

        /** A tap on the notification opens this screen. */
        @JvmStatic
        fun onFcmNotificationReceived(application: Application, bundle: Bundle) {
            val intent = Intent(application, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Request code 0 with an extra-less intent makes every notification resolve to the
            // same PendingIntent; FLAG_UPDATE_CURRENT reuses it instead of creating another, and
            // FLAG_IMMUTABLE keeps receivers from changing it.
            val pendingIntent = PendingIntent.getActivity(
                application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            ReceiveNotificationData.receiveNotificationData(application, bundle, pendingIntent)
        }
    }

    /**
     * Assigned in onCreate before the JavaScript interface is attached, so bridge callbacks can
     * use it without a check.
     */
    internal lateinit var webview: WebView

    /**
     * Lazy, so the provider is built on first use after the activity exists; the ViewModel
     * outlives configuration changes, which keeps the read-file cache and stored tokens across
     * them.
     */
    internal val viewModel: HomeActivityViewModel by lazy {
        ViewModelProvider(this).get(HomeActivityViewModel::class.java)
    }

    /**
     * Registered in onCreate and removed in onDestroy; the two must stay paired.
     */
    private val networkCallback = HomeActivityNetworkCallback(this)
    private val fcmMessageReceiver = HomeActivityFcmMessageReceiver()

    /** VogoSdk reports the partner-token exchange that GET_CHALO_TOKEN asked the host for. */
    private val exchangeTokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // On success getChaloToken reads the tokens again and answers the page; if they still
            // read "N/A" it asks the host for an exchange once more. On failure the page gets
            // error 500 under the chalo-token type.
            if (intent.getBooleanExtra("exchangeTokenValue", false)) {
                getChaloToken()
            } else {
                sendErrorMessageToPwa(JsInterfaceConstants.STR_CHALO_TOKEN, JsErrorConstants.ERROR_CODE_500)
            }
        }
    }

    /**
     * Registered as a field because registerForActivityResult must be called before the activity
     * is started.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        // A cancelled camera or a result without data gives error 308; the MIME type is fixed to
        // image/jpeg and the file size is narrowed to Int.
        if (it.resultCode == Activity.RESULT_OK && data != null) {
            val message = FileMessage(
                CameraActivity.getImageContentUrl(data),
                CameraActivity.getImageFileSize(data).toInt(),
                "image/jpeg"
            )
            sendMessageToPWA(RequestMessageNtoPWA(JsInterfaceConstants.STR_CAMERA, message))
        } else {
            sendErrorMessageToPwa(JsInterfaceConstants.STR_CAMERA, JsErrorConstants.ERROR_CODE_308)
        }
    }

    private val scanQrLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        val qrCode = data?.let { intent -> ScanQrActivity.getQRCode(intent) }
        when {
            it.resultCode != Activity.RESULT_OK || data == null ->
                sendErrorMessageToPwa(JsInterfaceConstants.STR_SCAN_QR, JsErrorConstants.ERROR_CODE_308)
            qrCode != null ->
                sendMessageToPWA(RequestMessageNtoPWA(JsInterfaceConstants.STR_SCAN_QR, PlainMessage(qrCode)))
            ScanQrActivity.isScanTimedOut(data) ->
                sendErrorMessageToPwa(JsInterfaceConstants.STR_SCAN_QR, JsErrorConstants.ERROR_CODE_408)
            else ->
                sendErrorMessageToPwa(JsInterfaceConstants.STR_SCAN_QR, JsErrorConstants.ERROR_CODE_502)
        }
    }

    /**
     * Remembers the type last requested by onSelectFile, because GetContent's result holds only a
     * Uri; it is the fallback when the resolver reports no type.
     */
    private var selectFileMimeType = ""

    private val selectFileLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) {
            sendErrorMessageToPwa(JsInterfaceConstants.STR_SELECT_FILE, JsErrorConstants.ERROR_CODE_308)
            return@registerForActivityResult
        }
        val mimeType = contentResolver.getType(uri) ?: selectFileMimeType
        // The picked content is copied into a new temporary file, so the page receives a file path
        // and not a content Uri.
        val file = FileUtils.getTemporaryMediaFile(this, "vogo", "FILE_", "")
        // True only when the file was created, the stream opened and copyTo returned its byte
        // count; a null stream makes the use block null and so false.
        val copied = file != null && contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        } != null
        if (copied) {
            // copied being true implies file is non-null, which the !! relies on.
            sendMessageToPWA(
                RequestMessageNtoPWA(JsInterfaceConstants.STR_SELECT_FILE, FileMessage(file!!.path, file.length().toInt(), mimeType))
            )
        } else {
            sendErrorMessageToPwa(JsInterfaceConstants.STR_SELECT_FILE, JsErrorConstants.ERROR_CODE_500)
        }
    }

    private val locationSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
        // On OK the location request is retried from the start, permission check included;
        // otherwise LocationSettingFragment is shown, and launchSettings opens the system
        // location-source screen for it.
        if (it.resultCode == Activity.RESULT_OK) {
            getLocation()
        } else {
            LocationSettingFragment().show(supportFragmentManager, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_1)
        // Puts the shared, possibly preloaded WebView into this layout's container and returns it.
        webview = PreLoadWebView.addViewInParent(application, findViewById(R.id.vogo_lite_sdk_home_web_view_container))
        // addViewInParent clears the chrome client, so it is set afterwards.
        webview.webChromeClient = VogoWebViewChromeClient(this)
        // The page reaches this object as window.ReactNativeWebView; pages loaded after this call
        // can see it.
        webview.addJavascriptInterface(VogoJavaScriptInterface(this), JS_INTERFACE_NAME)

        // Observed with this activity's lifecycle, so deliveries arrive on the main thread only
        // while the screen is started and the observers go away with it.
        viewModel.pwaMessageLiveData.observe(this, Observer(HomeActivitySendMessageReference(this)))
        viewModel.pwaErrorLiveData.observe(this, Observer(HomeActivitySendErrorReference(this)))

        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
        val backPressedCallback = HomeActivityOnBackPressedCallback(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = backPressedCallback(this)
        })
        // The payment flow keeps nothing for late collectors, so collection starts before any payment call.
        lifecycleScope.launch { paymentsHelper.getPaymentDataSource().collect(HomeActivityPaymentCollector(this@HomeActivity)) }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(fcmMessageReceiver, IntentFilter("action-notification-data"))
        // RECEIVER_NOT_EXPORTED admits only broadcasts from this app; the exchange request in
        // getChaloToken is also limited with setPackage.
        registerReceiver(exchangeTokenReceiver, IntentFilter("actionExchangeTokenValue"), Context.RECEIVER_NOT_EXPORTED)
        lifecycleScope.launch {
            // edit runs as one read-modify-write transaction, so the UUID is written only the
            // first time and never replaced afterwards.
            viewModel.dataStore.edit {
                if (it[stringPreferencesKey("UUID")] == null) it.putUuidPreference(UUID.randomUUID().toString())
            }
        }

        // Loaded last, after the bridge, observers and receivers are in place, so the page's first
        // requests can be answered; without the extra nothing is loaded here.
        intent.getStringExtra(ARG_URL)?.let { webview.loadUrl(it) }
    }

    override fun onDestroy() {
        getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmMessageReceiver)
        unregisterReceiver(exchangeTokenReceiver)
        // The shared WebView is detached from this layout before it is either destroyed or kept
        // for later reuse.
        PreLoadWebView.removeParent()
        // The shared WebView outlives the screen only when the vendor asked to keep it alive.
        if (!JsonKVStoreLocal(this, JsonKVStoreLocal.STORE).getBoolean(JsonKVConstants.KEY_KEEP_ALIVE)) {
            webview.destroy()
        }
        super.onDestroy()
    }

    fun sendMessageToPWA(message: RequestMessageNtoPWA<*>) {
        // The WebView must be used on its UI thread, while callers include the bridge thread,
        // launcher callbacks and observers.
        runOnUiThread { sendMessageToPwaWebview(message.toJson(), message) }
    }

    fun sendErrorMessageToPwa(type: String, error: Pair<Int, String>) {
        sendMessageToPWA(RequestMessageNtoPWA<PlainMessage>(type, ErrorMessage(error)))
    }

    /**
     * Lets a (type, error) pair built elsewhere be sent in one call.
     */
    fun sendErrorMessageToPwa(typeAndError: Pair<String, Pair<Int, String>>) {
        sendErrorMessageToPwa(typeAndError.first, typeAndError.second)
    }

    /**
     * PermissionConstants must know the key; a null permission list throws NullPointerException
     * here and in hasPermission.
     */
    internal fun isBlePermissionGranted(): Boolean =
        isPermissionsEnable(PermissionConstants.getPermissions(PermissionConstants.PWA_BLUETOOTH_KEY)!!)

    private fun hasPermission(module: String): Boolean = isPermissionsEnable(PermissionConstants.getPermissions(module)!!)

    // ---- JsBaseBridge ----

    override fun getChaloToken() {
        val accessToken = viewModel.readTokens(KEY_ACCESS_TOKEN)
        val refreshToken = viewModel.readTokens(KEY_REFRESH_TOKEN)
        // The view model reports a missing token as "N/A"; both must be present to answer with the
        // pair.
        if (accessToken != "N/A" && refreshToken != "N/A") {
            val tokens = JSONObject(mapOf(KEY_ACCESS_TOKEN to accessToken, KEY_REFRESH_TOKEN to refreshToken))
            sendMessageToPWA(RequestMessageNtoPWA(JsInterfaceConstants.STR_CHALO_TOKEN, PlainJsonResponseMessage(tokens)))
        } else {
            // The host app is asked for a new partner token; VogoSdk answers with actionExchangeTokenValue.
            sendBroadcast(Intent("actionExchangeTokenRequired").setPackage(packageName))
            // The page is told at once that a token is required; the tokens themselves follow
            // later through exchangeTokenReceiver and getChaloToken.
            sendMessageToPWA(
                RequestMessageNtoPWA(JsInterfaceConstants.STR_REQUIRE_CHALO_TOKEN, PlainJsonResponseMessage(JSONObject()))
            )
        }
    }

    override fun exit() {
        runOnUiThread { finish() }
    }

    override fun defaultResponse(requestMessage: String) {
        // An unrecognised request is answered with 501 under the request's own type, so the page
        // still gets a reply.
        sendErrorMessageToPwa(requestMessage, JsErrorConstants.ERROR_CODE_501)
    }

    override fun showReferralShare(link: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        // The chooser is started with no title.
        runOnUiThread { startActivity(Intent.createChooser(send, null)) }
    }

    override fun openLink(link: String) {
        runOnUiThread {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
                Log.d(TAG, "openLink: no app for $link")
            }
        }
    }

    // ---- ReadFileJsBridge ----

    override fun onReadFileInitiate(filePath: String) {
        // Reading a file is a three-step exchange: initiate encodes the whole file once and caches
        // it, chunk returns slices of that text, terminate drops it.
        val type = JsInterfaceConstants.STR_READ_FILE_INITIATE
        // Error order: empty path 421, missing file 422, encoding failure or null result 521.
        if (filePath.isEmpty()) return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_421)
        val file = File(filePath)
        if (!file.exists()) return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_422)
        val base64 = try {
            FileUtils.getBase64String(Uri.fromFile(file))
        } catch (e: Exception) {
            null
        } ?: return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_521)
        // Cached in the view model keyed by path, so chunk requests can check they ask for the
        // same file.
        viewModel.base64String = Pair(filePath, base64)
        val mimeType = URLConnection.guessContentTypeFromName(file.name)
        // The size sent is the file's byte length, not the Base64 length: a 3-byte file reports 3
        // while its cached text has 4 characters. guessContentTypeFromName may give null for an
        // unknown extension.
        sendMessageToPWA(RequestMessageNtoPWA(type, FileMessage(filePath, file.length().toInt(), mimeType)))
    }

    /**
     * startByte and endByte index the cached Base64 text, end exclusive: with 8 cached characters,
     * (0, 4) returns the first four, (4, 9) and (5, 4) both give 423.
     */
    override fun onReadFileChunk(startByte: Int, endByte: Int, path: String) {
        val type = JsInterfaceConstants.STR_READ_FILE_CHUNK
        val content = viewModel.base64String
        // No initiate, or a terminate since then, gives 522; a different path than the cached one
        // gives 422.
        if (content == null || content.second.isNullOrEmpty()) return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_522)
        if (content.first != path) return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_422)
        if (startByte < 0 || endByte > content.second.length || startByte > endByte) {
            return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_423)
        }
        sendMessageToPWA(RequestMessageNtoPWA(type, ReadChunk(content.second.substring(startByte, endByte))))
    }

    override fun onReadFileTerminate() {
        // Clearing the cache makes any later chunk request fail with 522 until a new initiate.
        viewModel.base64String = null
        sendMessageToPWA(
            RequestMessageNtoPWA(JsInterfaceConstants.STR_READ_FILE_TERMINATE, PlainJsonResponseMessage(JSONObject()))
        )
    }

    override fun onSelectFile(mimeType: String) {
        selectFileMimeType = mimeType.ifEmpty { "*/*" }
        runOnUiThread { selectFileLauncher.launch(selectFileMimeType) }
    }

    override fun readKey(key: String) {
        runOnUiThread { viewModel.readKey(key) }
    }

    override fun writeKey(key: String, value: String) {
        runOnUiThread { viewModel.writeKey(key, value) }
    }

    // ---- CameraJsBridge ----

    override fun onCameraClick(isFrontCamera: Boolean) {
        // Only checks the permission and does not request it; a denied camera permission answers
        // 403.
        if (!hasPermission(PermissionConstants.PWA_CAMERA_KEY)) {
            return sendErrorMessageToPwa(JsInterfaceConstants.STR_CAMERA, JsErrorConstants.ERROR_CODE_403)
        }
        runOnUiThread { cameraLauncher.launch(CameraActivity.getLaunchIntent(this, isFrontCamera)) }
    }

    override fun startQrScan(timeout: Long) {
        if (!hasPermission(PermissionConstants.PWA_CAMERA_KEY)) {
            return sendErrorMessageToPwa(JsInterfaceConstants.STR_SCAN_QR, JsErrorConstants.ERROR_CODE_403)
        }
        // The timeout is narrowed from Long to Int for the scan screen.
        runOnUiThread { scanQrLauncher.launch(ScanQrActivity.getLaunchIntent(this, timeout.toInt())) }
    }

    // ---- BleJsBridge ----

    override fun connectBleDevice(deviceAddress: String, scanDevice: Boolean, scanPeriod: Long) {
        // Of the BLE requests only connect checks the permission before acting.
        if (isBlePermissionGranted()) {
            viewModel.connectBle(deviceAddress, scanDevice, scanPeriod)
        } else {
            sendErrorMessageToPwa(JsInterfaceConstants.BLE_CONNECT, JsErrorConstants.ERROR_CODE_403)
        }
    }

    override fun startBleDeviceScan(useFilter: Boolean, peripheral: String, scanPeriod: Long) {
        // Forwards to the two-argument startBleDeviceScan with the period first.
        startBleDeviceScan(scanPeriod, peripheral)
    }

    override fun startDiscoverService(serviceUUID: String, characteristicUUID: String) {
        viewModel.startDiscoverService(serviceUUID, characteristicUUID)
    }

    override fun startEnableNotification() {
        viewModel.startEnableNotification()
    }

    override fun startWriteDataWithResponse(commandData: String) {
        viewModel.startWritingCommandWithResponse(commandData)
    }

    override fun switchOnBluetooth() {
        viewModel.turnOnBluetooth()
    }

    /**
     * Does the same as switchOnBluetooth; both names are bridge entry points.
     */
    override fun turnOnBluetooth() {
        viewModel.turnOnBluetooth()
    }

    override fun turnOffBluetooth() {
        viewModel.turnOffBluetooth()
    }

    // ---- LocationJsBridge / LocationSettingInteraction ----

    override fun getLocation() {
        val type = JsInterfaceConstants.STR_GET_LOCATION
        // Answers 403 without requesting the permission; the request itself starts on the UI
        // thread.
        if (!hasPermission(PermissionConstants.PWA_LOCATION_KEY)) {
            return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_403)
        }
        runOnUiThread {
            getLocation(object : LocationResultCallback {
                override fun onSuccess(locationData: LocationData) {
                    // The page gets latitude, longitude and the mock-provider flag as one JSON
                    // object.
                    val location = JSONObject()
                        .put(JsDataFormatStringConstants.STR_LOCATION_LATITUDE, locationData.latitude)
                        .put(JsDataFormatStringConstants.STR_LOCATION_LONGITUDE, locationData.longitude)
                        .put(JsDataFormatStringConstants.STR_LOCATION_FROM_MOCK_PROVIDER, locationData.isFromMockProvider)
                    sendMessageToPWA(RequestMessageNtoPWA(type, PlainJsonResponseMessage(location)))
                }

                override fun onFailure(debugMessage: String?, statusCode: Int) {
                    // The callback's status code becomes the error code; a null debug message is
                    // sent as empty text.
                    sendErrorMessageToPwa(type, Pair(statusCode, debugMessage.orEmpty()))
                }

                override fun resolve(intent: PendingIntent) {
                    // The system settings dialog runs through locationSettingsLauncher, whose OK
                    // result calls getLocation again.
                    locationSettingsLauncher.launch(IntentSenderRequest.Builder(intent).build())
                }
            })
        }
    }

    override fun launchSettings() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    // ---- PermissionJsBridge ----

    override fun requestOrCheckPermission(permissionString: String, shouldRequest: Boolean) {
        // The same entry serves checking and requesting; the answer's type says which one was
        // asked, and an unknown module name gives 500.
        val type = if (shouldRequest) JsInterfaceConstants.STR_GET_PERMISSION else JsInterfaceConstants.STR_CHECK_PERMISSION
        val permissions = PermissionConstants.getPermissions(permissionString)
            ?: return sendErrorMessageToPwa(type, JsErrorConstants.ERROR_CODE_500)
        if (!shouldRequest) {
            val status = if (isPermissionsEnable(permissions)) JsDataFormatStringConstants.ACCEPTED else JsDataFormatStringConstants.DENIED
            // askAgain is true when any permission of the module would show a rationale.
            val askAgain = permissions.any { shouldShowRequestPermissionRationale(it) }
            sendMessageToPWA(RequestMessageNtoPWA(type, PermissionResponse(permissionString, status, askAgain)))
            return
        }
        runOnUiThread {
            // A grant answers ACCEPTED with askAgain false; a denial answers DENIED with the
            // listener's rationale flag.
            requestPermission(permissionString, object : PermissionsListener {
                override fun onPermissionGranted(moduleName: String) {
                    sendMessageToPWA(
                        RequestMessageNtoPWA(type, PermissionResponse(moduleName, JsDataFormatStringConstants.ACCEPTED, false))
                    )
                }

                override fun onRequestPermissionRationale(moduleName: String, permissions: List<String>, shouldShowRationale: Boolean) {
                    sendMessageToPWA(
                        RequestMessageNtoPWA(type, PermissionResponse(moduleName, JsDataFormatStringConstants.DENIED, shouldShowRationale))
                    )
                }
            }, permissions)
        }
    }

    override fun openAppSettings() {
        // Opens this app's own details page in system settings.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    // ---- AnalyticsJsBridge: the app's receivers listen on LocalBroadcastManager, VogoSdk's on the Context ----

    override fun initializeClevertap(params: JSONObject) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(JsInterfaceConstants.INITIALIZE_CLEVERTAP).putExtra(JsInterfaceConstants.INITIALIZE_CLEVERTAP, params.toString()))
    }

    override fun initializePlotline(accountId: String) {
        Plotline.init(this, getString(R.string.plotline_prod_creds), accountId)
    }

    override fun sendAppEvents(name: String, data: ClevertapEventData?, eventConfig: EventConfig?) {
        // The CleverTap copy is sent only when eventConfig sets clevertap; a null data object
        // becomes "{}".
        if (eventConfig?.clevertap == true) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent(JsInterfaceConstants.SEND_CLEVERTAP_EVENT)
                    .putExtra("eventName", name)
                    .putExtra("eventData", (data?.toJson() ?: JSONObject()).toString())
            )
        }
        val config = eventConfig?.toJson() ?: JSONObject()
        // Service names are the config keys whose value is true: {"clevertap": true, "airship":
        // false} gives ["clevertap"]. getBoolean throws JSONException for a non-boolean value.
        val services = ArrayList(config.keys().asSequence().filter { config.getBoolean(it) }.toList())
        // Sent on every call, whatever the flags, and limited to this app with setPackage so that
        // the SDK's receivers get it.
        sendBroadcast(
            Intent("sendEventToSdk").setPackage(packageName)
                .putExtra("eventData", data)
                .putStringArrayListExtra("eventServices", services)
                .putExtra("eventName", name)
                .putExtra("sendAirshipEvent", eventConfig?.airship ?: false)
        )
    }

    override fun sendBranchEvent(data: JSONObject) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(JsInterfaceConstants.SEND_BRANCH_EVENT).putExtra(JsInterfaceConstants.SEND_BRANCH_EVENT, data.toString()))
    }

    // ---- PaymentsJsBaseBridge ----

    override fun performGenericTransaction(dortaRixRequest: DortaRixRequest) {
        // The outcome comes back through the payment flow collected in onCreate.
        runOnUiThread { paymentsHelper.performGenericTransaction(this, dortaRixRequest) }
    }

    override fun processAmazonPayCharge(amazonPayChargeUrl: String) {
        runOnUiThread { paymentsHelper.launchAmazonPayCharge(amazonPayChargeUrl) }
    }

    override fun linkAmazonWallet() {
        runOnUiThread { paymentsHelper.linkAmazonWallet(this) }
    }
}
