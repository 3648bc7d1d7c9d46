/*
 * Provides one process-wide SDK object that opens HomeActivity, exchanges a token, queries
 * availability, and relays analytics events and errors back to the host app. getVogoInstance
 * creates that single instance, and its constructor opens two key-value stores. init then writes
 * the vendor data into those stores, keeps the event callback and registers one broadcast
 * receiver. That receiver turns "sendEventToSdk" broadcasts into sendClevertapData calls, which
 * build a property map for the callback. It turns "actionExchangeTokenRequired" broadcasts into
 * CHALO_TOKEN_EXPIRED on the error flow. The suspend methods wrap NetworkClass callbacks and build
 * each NetworkClass from the version fields, which stay "" and 0 until init runs.
 */
package `in`.braderel.sdk.vanderInterface

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log

import com.example.networking.NetworkClass
import com.braderel.kvstore.JsonKVStore

import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.model.ChaloStationApiResult
import `in`.braderel.sdk.model.ClevertapEventData
import `in`.braderel.sdk.model.VendorData
import `in`.braderel.sdk.model.VogoChaloStationsResponse
import `in`.braderel.sdk.model.VogoErrors
import `in`.braderel.sdk.sharedPref.JsonKVConstants
import `in`.braderel.sdk.sharedPref.JsonKVStoreLocal
import `in`.braderel.sdk.webViewClient.PreLoadWebView

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class VogoSdk(application: Application) : VogoSdkProvider {

    companion object {

        @Volatile
        private var vogoInstance: VogoSdkProvider? = null
        private const val TAG = "VogoSdk"

        /**
         * Keys of the property map that sendClevertapData hands to the event callback.
         */
        private const val EVENT_APP_PLATFORM_VERSION = "appPlatformVersion"
        private const val EVENT_APP_CLIENT = "appClient"
        private const val EVENT_APP_PLATFORM = "appPlatform"
        private const val EVENT_APP_CLIENT_VERSION = "appClientVersion"
        private const val EVENT_SDK_VERSION = "sdkVersion"
        private const val EVENT_PWA_VERSION = "pwaVersion"
        private const val EVENT_APP_VERSION = "appVersion"
        private const val EVENT_MOBILE = "mobile"
        private const val EVENT_USER_HASH = "userHash"
        private const val EVENT_LAT = "lat"
        private const val EVENT_LONG = "long"
        private const val EVENT_CURRENT_CITY = "currentCity"
        private const val EVENT_DEVICE_ID = "deviceId"
        private const val EVENT_DESCRIPTION = "eventDescription"
        private const val VOGO_SDK_VERSION = "Sdk Version"
        /**
         * Read from the "tokens" store by isTokenRequired.
         */
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val EVENT_BIKE_DISTANCE = "Nearest Scooter dst"
        private const val CURRENT_API = "current_api"

        @JvmStatic
        fun getVogoInstance(application: Application): VogoSdkProvider? {
            if (vogoInstance == null) {
                synchronized(VogoSdk::class.java) {
                    if (vogoInstance == null) {
                        vogoInstance = VogoSdk(application)
                    }
                }
            }
            return vogoInstance
        }


    }

    private var application: Application? = application

    private var jsonKVStoreLocal: JsonKVStoreLocal

    /**
     * Hold "" and 0 until init copies them from VendorData. Every NetworkClass and both FCM
     * forwards receive these values.
     */
    private var versionName: String = ""
    private var versionCode: Int = 0



    /**
     * Replay is 0, so errors emitted while nobody collects are lost. The one extra slot lets the
     * receiver's non-suspending tryEmit succeed while a collector is still busy with one earlier
     * value. Past that, tryEmit returns false and the error is dropped.
     */
    private val vogoErrors = MutableSharedFlow<VogoErrors>(extraBufferCapacity = 1)

    /**
     * Receives the property map, the event name prefixed with "VOGO_", the source app and the flag
     * for sending the Airship event.
     */
    private var eventCallback: ((Map<String, Any>, String, String, Boolean) -> Unit)? = null

    private var store: JsonKVStore? = null

    private var isEventAndTokenReceiverRegistered = false

    private val eventAndTokenBroadCastReceiver = object  : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras fall back to defaults: an empty service list, an empty event name,
            // "VogoSdk" as the source and false for the flag. The event data itself may stay null.
            if (intent.action == "sendEventToSdk") {
                Log.d("exchangeToken", "eventname from clevertap")
                val data =intent.extras?.getParcelable<ClevertapEventData>("eventData")
                val eventServices = intent.getStringArrayListExtra("eventServices") ?: ArrayList()
                val eventName = intent.getStringExtra("eventName") ?: ""
                val sourceApp = intent.getStringExtra("sourceApp")?:"VogoSdk"
                val sendAirshipEvent = intent.getBooleanExtra("sendAirshipEvent",false)
                sendClevertapData(data, eventServices, eventName, sourceApp, sendAirshipEvent)
            } else if (intent.action  == "actionExchangeTokenRequired") {
                Log.d("exchangeToken", "actionExchangeTokenRequired")
                // tryEmit is used because onReceive cannot suspend.
                vogoErrors.tryEmit(VogoErrors.CHALO_TOKEN_EXPIRED)
            }

        }
    }

    /**
     * Inside this block, application is the non-null constructor parameter, so the "tokens" store
     * is always created. The "tokens" store is where isTokenRequired looks for the refresh token.
     */
    init {
        jsonKVStoreLocal = JsonKVStoreLocal(application, "VogoSDK")
        application?.let {
            store = JsonKVStore(application.applicationContext, "tokens")
        }
    }
    /**
     * A null callback keeps any earlier one instead of clearing it. The vendor name and the build
     * number (versionCode 42 is stored as "42") go into both stores, while keep-alive goes only
     * into the local store.
     */
    override fun init(
        vendorData: VendorData,  eventCallback: ((Map<String, Any>, String, String, Boolean) -> Unit)?
    ) {
        eventCallback?.let {
            this.eventCallback = it
        }
        this.versionName = vendorData.versionName
        this.versionCode = vendorData.versionCode
        store?.putString(JsonKVConstants.KEY_VENDOR_BASE_NAME, vendorData.vendorName)
        store?.putString(JsonKVConstants.KEY_VENDOR_BASE_BUILD_NUMBER, versionCode.toString())
        jsonKVStoreLocal.putString(JsonKVConstants.KEY_VENDOR_BASE_NAME, vendorData.vendorName)
        jsonKVStoreLocal.putString(JsonKVConstants.KEY_VENDOR_BASE_BUILD_NUMBER, versionCode.toString())
        jsonKVStoreLocal.putBoolean(JsonKVConstants.KEY_KEEP_ALIVE, vendorData.keepAlive)

        registerEventAndTokenBroadCast()
    }

    override fun openVogo(url: String): Boolean {
        // The shared WebView is detached and preloaded again before HomeActivity starts with the
        // given url. The method returns true without checking whether the launch happened.
        PreLoadWebView.removeParent()
        PreLoadWebView.preLoadWebView(application, false)
        application?.let {
            it.startActivity(HomeActivity.getLaunchIntent(it, url))
        }
        return true
    }

    override fun isTokenRequired(): Boolean {
        // Returns true when the stored refresh token is absent, empty or only whitespace, such as
        // "  ". It also returns true when the store is null, because isNullOrBlank accepts a null
        // receiver.
        return store?.getString(KEY_REFRESH_TOKEN).isNullOrBlank()
    }

    override fun vogoErrorFlow(): Flow<VogoErrors> {
        return vogoErrors.asSharedFlow()
    }

    override suspend fun onChaloTokenReceived(
        token: String,
        latitude: String,
        longitude: String
    ): Boolean = suspendCoroutine { continuation ->
        val networkClass = NetworkClass(application!!.applicationContext, versionName, versionCode)

        networkClass.generateTokensUsingChaloToken(
            token,
            latitude,
            longitude
        ){ jwtResponse ->
            Log.d("exchangeToken", "got data from generate token, calling boot vogo callback")
            // Any response other than GENERATE_TOKEN_SUCCESS counts as failure. The outcome is
            // broadcast before the coroutine resumes, so receivers of "actionExchangeTokenValue"
            // learn it at the same time as the caller.
            if (jwtResponse == NetworkClass.Companion.JwtResponse.GENERATE_TOKEN_SUCCESS) {
                onChaloTokenApiResponse(true)
                continuation.resume(true)
            } else {
                onChaloTokenApiResponse(false)
                continuation.resume(false)
            }
        }

    }

    override suspend fun isVogoAvailable(latitude: String, longitude: String): Boolean = suspendCoroutine { continuation ->
        val networkClass = NetworkClass(application!!.applicationContext, versionName, versionCode)
        networkClass.checkVogoAvailable(
            latitude,
            longitude
        ){ vogoAvailableResponse, jwtResponse ->
            Log.d("exchangeToken", "got data from generate token, calling boot vogo callback")
            // Only VOGO_AVAILABLE_SUCCESS_TRUE yields true; the response body is not read.
            if (jwtResponse  == NetworkClass.Companion.JwtResponse.VOGO_AVAILABLE_SUCCESS_TRUE) {
                continuation.resume(true)
            } else {
                continuation.resume(false)
            }
        }
    }

    override suspend fun checkVogoAvailableAtChaloStops(stopIdList: List<String>): ChaloStationApiResult = suspendCoroutine {continuation ->
        Log.d("exchangeToken", "check vogo available called in VOGO SDK")
        // joinToString uses ", " as its separator, so ["12", "34"] is sent as "12, 34".
        val stopIds = stopIdList.joinToString()
        val networkClass = NetworkClass(application!!.applicationContext, versionName, versionCode)
        networkClass.getVogoAvailableAtChaloStops(stopIds){ vogoChaloStationsResponse, jwtResponse ->
            if (jwtResponse == NetworkClass.Companion.JwtResponse.API_SUCCESS) {
                Log.d("exchangeToken", "check vogo response - ${vogoChaloStationsResponse?.chaloVogoStationMap}")
                val chaloStationList = arrayListOf<VogoChaloStationsResponse>()
                vogoChaloStationsResponse?.chaloVogoStationMap?.forEach { station ->
                    station.stopId?.let { stopId ->
                        chaloStationList.add(
                            VogoChaloStationsResponse(
                                station.availableUnits,
                                station.distance,
                                station.name,
                                station.address,
                                station.latitude,
                                station.longitude,
                                stopId
                            )
                        )
                    }
                }
                continuation.resume(ChaloStationApiResult.Success(chaloStationList))
            } else {
                Log.d("exchangeToken", "check vogo available at chalo stops vogo sdk failure")
                continuation.resume(ChaloStationApiResult.Failure)

            }
        }
    }

    private fun registerEventAndTokenBroadCast() {
        // init runs more than once; a second registration would deliver every broadcast twice.
        if (isEventAndTokenReceiverRegistered) return
        val intentFilter = IntentFilter().apply {
            this.addAction("sendEventToSdk")
            this.addAction("actionExchangeTokenRequired")
        }
        application?.let {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. The flag is
            // set only when registration actually ran.
            it.registerReceiver(eventAndTokenBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            isEventAndTokenReceiverRegistered = true

        }
    }

    /**
     * This method is public, so it can be called directly as well as from the receiver. Each
     * missing field becomes "".
     */
    fun sendClevertapData(
        clevertapEventData: ClevertapEventData?,
        eventServices: ArrayList<String>,
        eventName: String,
        sourceApp: String,
        sendAirshipEvent: Boolean
    ) {
        val currentCity = clevertapEventData?.currentCity ?: ""
        // Unlike the other fields, this one has no fallback, so a missing version is sent as the
        // string "null".
        val appClientVersion = clevertapEventData?.appClientVersion.toString()
        val eventProperties = hashMapOf(
            EVENT_APP_CLIENT to (clevertapEventData?.appClient ?: ""),
            EVENT_APP_CLIENT_VERSION to appClientVersion,
            EVENT_APP_PLATFORM to (clevertapEventData?.appPlatform ?: ""),
            EVENT_APP_PLATFORM_VERSION to (clevertapEventData?.appPlatformVersion ?: ""),
            EVENT_MOBILE to (clevertapEventData?.mobile ?: ""),
            EVENT_LAT to (clevertapEventData?.lat ?: ""),
            EVENT_LONG to (clevertapEventData?.`long` ?: ""),
            EVENT_DEVICE_ID to (clevertapEventData?.deviceId ?: ""),
            EVENT_CURRENT_CITY to (clevertapEventData?.currentCity ?: ""),
            EVENT_CURRENT_CITY to currentCity,
            VOGO_SDK_VERSION to "1.0.7"
        )
        // A distance of -1 or less leaves the key out, while 0 is added as "0".
        if (clevertapEventData?.distance != null) {
            if (clevertapEventData.distance > -1)
                eventProperties[EVENT_BIKE_DISTANCE] = clevertapEventData.distance.toString()
        }
        Log.d("exchangeToken", "VogoSdk, maplist- $eventProperties")
        // Without a callback from init the event goes nowhere.
        eventCallback?.invoke(
            eventProperties,
            "VOGO_$eventName", sourceApp, sendAirshipEvent
        )
    }

    /**
     * Broadcasts the exchange result as a boolean extra under "exchangeTokenValue". Nothing is
     * sent when the application is null.
     */
    private fun onChaloTokenApiResponse(isSuccess: Boolean){
        val intent = Intent("actionExchangeTokenValue")
        intent.putExtra("exchangeTokenValue", isSuccess)
        application?.sendBroadcast(intent)
    }

    override fun onFcmTokenReceived(fcmToken: String) {
        // Forwards the token with the version data stored by init; throws NullPointerException if
        // the application is null.
        HomeActivity.onFcmTokenReceived(application!!, fcmToken, versionName, versionCode)
    }

    override fun onFcmNotificationReceived(bundle: Bundle) {
        HomeActivity.onFcmNotificationReceived(application!!, bundle)
    }
}
