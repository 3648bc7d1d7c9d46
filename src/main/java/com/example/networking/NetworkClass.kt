/*
 * Forwards ride, availability and token calls to one PushService held in a field, passing each
 * caller's callback straight through. The JwtResponse enum names the outcomes those callbacks
 * report, most of them alongside a ChaloApiResponse or null. registerFcmToken swaps in a new
 * PushService built from its own arguments before sending the token, so the context and version
 * values given there then apply to every later call.
 */
package com.example.networking

import android.content.Context
import android.util.Log
import com.example.networking.model.ChaloApiResponse

/**
 * The constructor arguments are used only to build the first PushService; none are kept in fields.
 */
class NetworkClass(context: Context, versionName: String,versionCode: Int) {
    /**
     * Replaced in registerFcmToken; every later call uses whichever instance was created last.
     */
    private var pushService = PushService(context, versionName, versionCode)


    companion object {
        private const val TAG = "NetworkClass"
        const val CHALO_EXCHANGE_TAG = "exchangeToken"

        enum class JwtResponse {
            CHALO_TOKEN,
            RETRY,
            GET_RIDE_LIST,
            CHECK_VOGO_AVAILABLE,
            PWA_CHALO_TOKEN_REQUEST,
            GENERATE_TOKEN_SUCCESS,
            GENERATE_TOKEN_FAILURE,
            API_SUCCESS,
            API_FAILURE,
            VOGO_AVAILABLE_SUCCESS_TRUE,
            VOGO_AVAILABLE_SUCCESS_FALSE,
            FETCH_RIDE_DATA_SUCCESS,
            FETCH_RIDE_DATA_FAILURE,
            GENERATE_ACCESS_TOKEN_SUCCESS,
            GENERATE_ACCESS_TOKEN_FAILURE,
            CHECK_VOGO_AT_CHALO_STOPS

        }
    }

    fun registerFcmToken(context: Context, fcmToken: String, versionName: String, versionCode: Int){
        Log.d(TAG,"registerFcmToken: $fcmToken")
        pushService = PushService(context, versionName, versionCode)
        pushService.registerAndSendPushToken(fcmToken)
    }
    fun fetchRideData(callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        pushService.fetchRideData(callback = callback)
    }
    fun checkVogoAvailable(latitude: String, longitude: String ,callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        Log.d(CHALO_EXCHANGE_TAG,"check vogo available called in VOGO SDK network")
        pushService.checkVogoAvailable(latitude = latitude, longitude = longitude , callback)
    }
    fun getVogoAvailableAtChaloStops(stopIds: String ,callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        Log.d(CHALO_EXCHANGE_TAG,"checkVogoAvailableAtChaloStops VOGO SDK network")
        pushService.getVogoAvailableAtChaloStops(stopIds, callback)
    }
    /**
     * Unlike the other calls, this callback gets only a JwtResponse, and latitude and longitude
     * may be null.
     */
    fun generateTokensUsingChaloToken(
        chaloToken: String,
        latitude: String?, longitude: String?,
        callback: (JwtResponse) -> Unit
    ) {
        pushService.generateTokensUsingChaloToken(chaloToken, latitude, longitude, callback)
    }


}
