/*
 * Turns plain string arguments into the bodies and query maps that UserClient sends, with small
 * guards applied before delegating. Each instance creates its own Gson and UserClient, so all
 * calls from one UserService share those clients, their interceptors and their error handling.
 * Methods return the client's Single unchanged, so failures arrive through the Single.
 */
package com.example.networking

import android.content.Context
import android.util.Log
import com.example.networking.model.ChaloApiResponse
import com.example.networking.model.RefreshAuthTokensResponse
import com.example.networking.utils.AuthUtil
import com.google.gson.Gson
import io.reactivex.Single

class UserService(private val context: Context, authenticator: Authenticator) {

    private val gson = Gson()
    private val userClient: UserClient = UserClient(context, authenticator, gson)

    /**
     * When AuthUtil yields no bearer string, the method returns a failed Single without any
     * network call. Otherwise the bearer value travels in the JSON body under Authorization, not
     * as an HTTP header.
     */
    fun registerToken(token: String, authToken: String): Single<Unit> {
        val bearerAuthToken = AuthUtil.getBearerAuthToken(authToken)
        if (bearerAuthToken != null) {
            val map: MutableMap<String, String> =
                mutableMapOf("token" to token, "Authorization" to bearerAuthToken)
            return userClient.registerToken(map)
        } else {
            return Single.error(
                NullPointerException("User Token Not Found")
            )
        }
    }

    fun fetchRideDataRequest(authToken: String): Single<Unit> {
        val map: MutableMap<String, String> =
            mutableMapOf("refresh" to authToken)
        return userClient.fetchRideDataRequest(map)
    }

    /**
     * Coordinates pass through as strings without validation, and a null or blank authToken sends
     * the request without Authorization.
     */
    fun requestVogoAvailable(
        latitude: String,
        longitude: String,
        authToken: String?
    ): Single<ChaloApiResponse> {
        Log.d("exchangeToken", "check scootly available called in SCOOTLY SDK user service")
        val map: MutableMap<String, String> =
            mutableMapOf("latitude" to latitude, "longitude" to longitude)
        return userClient.requestVogoAvailable(map, authToken)
    }

    fun checkVogoAvailableAtChaloStops(stopIds: String): Single<ChaloApiResponse> {
        Log.d("exchangeToken", "check scootly available at transitly stops user service")
        return userClient.checkVogoAvailableAtChaloStops(stopIds)
    }

    /**
     * Fetch User token against refreshToken.
     */
    fun getAuthToken(refreshToken: String): Single<RefreshAuthTokensResponse> =
        userClient.refreshToken(refreshToken)

    /**
     * Generate Tokens Request (To Be Used In Unauthenticated Flow Only)
     */
    fun generateTokensRequest(chaloToken: String, latitude: String?, longitude: String?): Single<RefreshAuthTokensResponse> {
        val map: HashMap<String, String> =
            hashMapOf("chalo_token" to chaloToken)

        // Coordinates are added only as a pair, and each must be non-null, non-empty and not the
        // literal text "null". For example, latitude "12.9" with longitude "null" adds neither,
        // leaving chalo_token alone in the body.
        if(latitude != null && longitude != null && latitude.isNotEmpty() && longitude.isNotEmpty() && latitude != "null" && longitude != "null")
        {
            map["latitude"] = latitude
            map["longitude"] = longitude
        }


        // Goes through the unauthenticated client, so only chalo_token and the optional
        // coordinates identify the caller.
        return userClient.generateTokensRequest(map)
    }

    /**
     * Generate User Access Tokens Request (via Refresh Token)
     */
    fun generateAccessTokenRequest(refreshToken: String): Single<RefreshAuthTokensResponse> {
        // The refresh token travels in the body under the key refresh, on the authenticated
        // client.
        val map: MutableMap<String, String> =
            mutableMapOf("refresh" to refreshToken)
        return userClient.generateAccessTokenRequest(map)
    }
}
