/*
 * Wraps two analytics libraries in a singleton: Branch for attribution events and CleverTap for
 * user profiles, custom events and push notifications. initializeClevertap must run first, because
 * it stores the CleverTap instance that profile and event calls reach through null-safe access;
 * before that they send nothing. The instance is created once, and its CleverTap ID is handed to
 * Branch as request metadata.
 */
package com.talmetec

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.CleverTapInstanceConfig
import io.branch.referral.Branch
import io.branch.referral.util.BranchEvent
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

object AnalyticsService {

    private const val TAG = "AnalyticsService"
    /**
     * Set only at the end of the first initializeClevertap call, after the channels are created;
     * nothing here clears it.
     */
    private var cleverTapDefaultInstance: CleverTapAPI? = null

    fun initializeBranch(debug: Boolean, application: Application) {
        if (debug) {
            Branch.enableLogging()
        }
        Branch.getAutoInstance(application.applicationContext)
    }

    fun initializeClevertap(
        debug: Boolean,
        clevertapInitData: JSONObject?,
        application: Application,
        fcmToken: String?
    ) {
        // Only the first call configures and stores the instance; later calls skip setup, so a
        // changed debug flag has no effect, and only push the profile and token again.
        if (cleverTapDefaultInstance == null) {
            val config = if (debug) {
                CleverTapInstanceConfig.createInstance(application, "TEST_CLEVERTAP_ACCOUNT_ID", "TEST_CLEVERTAP_ACCOUNT_TOKEN")
            } else {
                CleverTapInstanceConfig.createInstance(application, "CLEVERTAP_ACCOUNT_ID", "CLEVERTAP_ACCOUNT_TOKEN")
            }
            config.setDebugLevel(CleverTapAPI.LogLevel.DEBUG)
            // This local shadows the field, which stays null until the assignment below, so
            // profile code sees the instance only once setup is done.
            val cleverTapDefaultInstance = CleverTapAPI.instanceWithConfig(application, config)
            // The ID arrives through a callback, possibly after this method returns; when Branch
            // has no instance the metadata is skipped.
            cleverTapDefaultInstance.getCleverTapID { id ->
                Branch.getInstance()?.setRequestMetadata("clevertap_attribution_id", id)
            }
            cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true)
            cleverTapDefaultInstance.setLocation(cleverTapDefaultInstance.location)
            // create notification channels
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Three channels are created, two at maximum importance and the promotional one at
                // default importance.
                CleverTapAPI.createNotificationChannel(
                    application,
                    "Vogo",
                    "Vogo",
                    "Notifications",
                    NotificationManager.IMPORTANCE_MAX,
                    true
                )
                CleverTapAPI.createNotificationChannel(
                    application,
                    "Promotions",
                    "Promotions",
                    "Notification for promotional messages",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    true
                )
                CleverTapAPI.createNotificationChannel(
                    application,
                    "Transactions",
                    "Transactions",
                    "Transactions related notifications",
                    NotificationManager.IMPORTANCE_MAX,
                    true
                )


            }
            this.cleverTapDefaultInstance = cleverTapDefaultInstance
            addProfileOnClevertap(clevertapInitData, fcmToken)
        } else {
            addProfileOnClevertap(clevertapInitData, fcmToken)
        }
    }

    /**
     * Sends the profile when data is present, then the token and location; every call on the
     * instance is null-safe, so nothing goes out before initialisation.
     */
    private fun addProfileOnClevertap(clevertapInitData: JSONObject?, fcmToken: String?) {
        Log.d(TAG, clevertapInitData.toString())
        if (clevertapInitData == null) {
            // No user to push: only the token, when one was supplied.
            fcmToken?.let { cleverTapDefaultInstance?.pushFcmRegistrationId(it, true) }
            return
        }
        // An object without "newUser" or "userData" makes getBoolean or getJSONObject throw
        // JSONException.
        val isNewUser = clevertapInitData?.getBoolean("newUser") ?: false
        val userdata = clevertapInitData?.getJSONObject("userData")
        val mobile = userdata?.getString("mobile")
        val userHash = userdata?.getString("userHash")
        val lat = userdata?.getString("lat")
        val long = userdata?.getString("long")
        val profileUpdate = HashMap<String, Any?>()

        // Phone and Identity get the same value, mobile with a +91 prefix: mobile 12345 gives
        // +9112345.
        profileUpdate["Phone"] = "+91$mobile"
        profileUpdate["Identity"] = "+91$mobile"
        profileUpdate["userId"] = userHash

        Log.d(TAG,"----Updating the User-----")
        Log.d(TAG, profileUpdate.toString())

        // A new user goes through onUserLogin, an existing one through pushProfile; both receive
        // the same map.
        if (isNewUser) {
            cleverTapDefaultInstance?.onUserLogin(profileUpdate)
        } else {
            cleverTapDefaultInstance?.pushProfile(profileUpdate)
        }
        fcmToken?.let { cleverTapDefaultInstance?.pushFcmRegistrationId(it, true) }
        cleverTapDefaultInstance?.setLocation(Location("").apply {
            this.latitude = lat?.toDouble() ?: 0.0
            this.longitude = long?.toDouble() ?: 0.0
        })
    }

    /**
     * Sends one CleverTap event only after initialisation; otherwise the call only logs. eventData
     * must be a JSON object string or JSONObject throws JSONException, and eventParams is only
     * logged.
     */
    fun reportClevertapEvent(eventName: String, eventData: String, eventParams: String, versionCode: String,
                             versionName: String) {
        Log.d(TAG, eventData + eventName + eventParams)
        if (cleverTapDefaultInstance != null) {
            Log.d("clevertap_event_called", eventData + eventName + eventParams)

            val eventAttributes = mutableMapOf<String, Any>()

            val jsonMapEventData = JSONObject(eventData)

            // Known keys are copied, some renamed: mobile becomes Ph_No, userHash User_Id,
            // deviceId Device_id and currentCity City; unlisted keys are dropped.
            if(jsonMapEventData.has("appClient")){
                eventAttributes["appClient"] = jsonMapEventData.getString("appClient")
            }
            if(jsonMapEventData.has("appClientVersion")){
                // getInt accepts a number or a numeric string, so 42 and "42" both give 42; other
                // text throws JSONException.
                eventAttributes["appClientVersion"] = jsonMapEventData.getInt("appClientVersion")
            }
            if(jsonMapEventData.has("appPlatform")){
                eventAttributes["appPlatform"] = jsonMapEventData.getString("appPlatform")
            }
            if(jsonMapEventData.has("appPlatformVersion")){
                eventAttributes["appPlatformVersion"] = jsonMapEventData.getString("appPlatformVersion")
            }
            if(jsonMapEventData.has("pwaVersion")){
                eventAttributes["pwaVersion"] = jsonMapEventData.getString("pwaVersion")
            }

            if(jsonMapEventData.has("mobile")){
                eventAttributes["Ph_No"] = jsonMapEventData.getString("mobile")
            }
            if(jsonMapEventData.has("userHash")){
                eventAttributes["User_Id"] = jsonMapEventData.getString("userHash")
            }
            // Added only when both keys exist, joined by a slash: lat 12.9 and long 77.6 give
            // 12.9/77.6.
            if(jsonMapEventData.has("lat") && jsonMapEventData.has("long")){
                eventAttributes["Lat/long"] = jsonMapEventData.getString("lat") + "/" + jsonMapEventData.getString("long")
            }
            if(jsonMapEventData.has("deviceId")){
                eventAttributes["Device_id"] = jsonMapEventData.getString("deviceId")
            }
            if(jsonMapEventData.has("currentCity")){
                eventAttributes["City"] = jsonMapEventData.getString("currentCity")
            }

            //context data
            eventAttributes["Source"] = "Vogo Lite"
            eventAttributes["Platform"] = "Android"
            eventAttributes["Version_Code"] = versionCode
            eventAttributes["Version_Name"] = versionName
            eventAttributes["Manufacturer"] = Build.MANUFACTURER
            eventAttributes["Model"] = Build.MODEL
            eventAttributes["Brand"] = Build.BRAND

            Log.d("clevertap_attrib", eventAttributes.toString())
            cleverTapDefaultInstance?.pushEvent(eventName, eventAttributes)
        }

    }

    /**
     * Both checks read getNotificationInfo on the same extras: one whether the push came from
     * CleverTap, the other whether it should be rendered.
     */
    fun checkClevertapTypeNotification(extras: Bundle): Boolean {
        return CleverTapAPI.getNotificationInfo(extras).fromCleverTap
    }

    fun checkClevertapRenderNotification(extras: Bundle): Boolean {
        return CleverTapAPI.getNotificationInfo(extras).shouldRender
    }

    fun createClevertapNotification(applicationContext: Context, extras: Bundle) {
        CleverTapAPI.createNotification(applicationContext, extras)
    }

    /**
     * A null object sends nothing, and a missing eventName or eventDescription throws
     * JSONException before any event is logged.
     */
    @Throws(JSONException::class)
    fun sendBranchEvent(branchEventRequestData: JSONObject?, application: Application) {
        Log.d(TAG, "send branch evnet in the method")
        val eventName = branchEventRequestData?.getString("eventName")
        val eventDescription = branchEventRequestData?.getString("eventDescription")
        Log.d(TAG, "request data = $branchEventRequestData")
        Log.d(TAG, "PWA->Native $branchEventRequestData")
        if(branchEventRequestData != null) {
            BranchEvent(eventName)
                .setDescription(eventDescription)
                .logEvent(application)
        }
    }
}
