/*
 * Wraps a token-authenticated backend behind callback-style methods. Each method runs a request
 * inside an RxJava Completable and reports the result as a JwtResponse code, with a
 * ChaloApiResponse payload only for the stop check. Access and refresh tokens live in a
 * JsonKVStore named by STORE_NAME. Requests read the tokens at call time, and both token-issuing
 * paths write the pair back on success. A ride data fetch falls back to a refresh-token exchange
 * when no access token is stored or the server answers 401. That exchange answers RETRY,
 * CHALO_TOKEN or a failure code, and generateTokensUsingChaloToken is the path that fills the
 * store from a Chalo token.
 */
package com.example.networking

import android.content.Context
import android.util.Log
import com.example.networking.NetworkClass.Companion.JwtResponse
import com.example.networking.model.ChaloApiResponse
import com.braderel.ktx.CallError
import com.braderel.ktx.Loading
import com.braderel.ktx.ServerError
import com.braderel.ktx.ServerFailure
import com.braderel.ktx.Success
import com.braderel.ktx.executeRequest
import com.braderel.ktx.exhaustive
import com.braderel.kvstore.JsonKVStore
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class PushService(context: Context, versionName: String, versionCode: Int) {
    private val userService: UserService
    /**
     * Reread from the store before each availability request. The ride data fetch and the push
     * token registration keep their own copy, as other io jobs may rewrite this one.
     */
    private var accessToken: String? = null
    private val authenticator: Authenticator
    private val store: JsonKVStore
    /**
     * Overwritten from the store on every refresh attempt, so it holds whatever was read last
     * rather than a value owned by this instance.
     */
    private var refreshToken: String? = null

    /**
     * Fire-and-forget with no callback: the outcome is only logged, and an error thrown inside the
     * callable reaches the empty error handler.
     */
    fun registerAndSendPushToken(newToken: String? = null) {
        // A null, empty or whitespace-only token such as "   " skips the request entirely.
        if (newToken?.isNotBlank() == true) {
            Completable.fromCallable { sendRegistrationIdToServer(newToken) }
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { })
                .exhaustive
        }
    }

    /**
     * Results come back on an io scheduler thread, so a callback that touches UI state must switch
     * threads itself.
     */
    fun fetchRideData(callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        Completable.fromCallable { fetchRideDataRequest(callback) }
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { })
            .exhaustive
    }

    /**
     * Does not look at the stored token before scheduling; requestVogoAvailable reads it on the io
     * thread when the request runs.
     */
    fun checkVogoAvailable(latitude: String, longitude: String, callback: (ChaloApiResponse?, JwtResponse) -> Unit)
    {
        Log.d("exchangeToken","check vogo available called in VOGO SDK network push service")
        Completable.fromCallable { requestVogoAvailable(latitude, longitude, callback)  }.subscribeOn(Schedulers.io()).subscribe({}, {}).exhaustive
    }

    fun getVogoAvailableAtChaloStops(stopIds: String, callback: (ChaloApiResponse?, JwtResponse) -> Unit)
    {
        Log.d("exchangeToken","checkVogoAvailableAtChaloStops network push service")
        Completable.fromCallable { checkVogoAvailableAtChaloStops(stopIds, callback) }.subscribeOn(Schedulers.io()).subscribe({}, {}).exhaustive
    }

    /**
     * Runs on an io thread scheduled by generateAccessUsingRefreshToken and always ends in exactly
     * one callback, unless executeRequest reports only Loading.
     */
    private fun generateAccessTokenRequest(callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        // Read fresh each time, so tokens written by generateTokensRequest or a previous refresh
        // are picked up.
        refreshToken = store.getString(KEY_REFRESH_TOKEN)
        // With no stored refresh token, CHALO_TOKEN is reported without a network call, the same
        // code a 403 refusal gives below.
        if (refreshToken.isNullOrBlank()) {
            callback(null, JwtResponse.CHALO_TOKEN)
            return
        }
        // The non-null assertion relies on the blank check above, which returns early on null.
        userService.generateAccessTokenRequest(
                refreshToken!!)
                .executeRequest(exec = {
                    when (it) {
                        is Loading -> {

                        }
                        is Success -> {
                            // The refresh response names its fields access and refresh, unlike the
                            // accessToken and refreshToken of the Chalo token exchange.
                            store.putString(KEY_ACCESS_TOKEN, it.data?.access)
                            store.putString(KEY_REFRESH_TOKEN, it.data?.refresh)
                            Log.d("exchangeToken","generateAccessTokenRequest success")
                            // RETRY carries no payload; the new tokens are already in the store,
                            // so a repeated fetchRideData call will read them.
                            callback(null, JwtResponse.RETRY)
                        }
                        is ServerError -> {
                            Log.d("exchangeToken","generateAccessTokenRequest ${it.serverError.serverCode}")

                            // Only 403 is treated as a rejected refresh token; any other code, for
                            // example 500, maps to GENERATE_ACCESS_TOKEN_FAILURE.
                            when(it.serverError.serverCode)
                            {
                                403->{
                                        callback(null, JwtResponse.CHALO_TOKEN)
                                }
                                else->
                                {
                                    callback(null, JwtResponse.GENERATE_ACCESS_TOKEN_FAILURE)
                                }
                            }
                        }
                        is ServerFailure -> {
                            Log.d("exchangeToken","generateAccessTokenRequest ${it.errorBody}")
                            callback(null, JwtResponse.GENERATE_ACCESS_TOKEN_FAILURE)
                        }
                        is CallError -> {
                            Log.d("exchangeToken","generateAccessTokenRequest ${it.throwable}")
                            callback(null, JwtResponse.GENERATE_ACCESS_TOKEN_FAILURE)
                        }
                    }.exhaustive
                }, errorClazz = ErrorResponse::class.java)

    }

    /**
     * Unlike the other entry points there is no subscribeOn here, so the callable and the callback
     * run on the calling thread before this method returns.
     */
    fun generateTokensUsingChaloToken(chaloToken: String, latitude: String?, longitude: String?, callback: (JwtResponse) -> Unit)
    {
        Completable.fromCallable {  generateTokensRequest(chaloToken, latitude, longitude, callback) }.subscribe({}, {}).exhaustive
    }

    /**
     * Latitude and longitude may be null and are passed through unchanged; they are logged here
     * but not validated.
     */
    private fun generateTokensRequest(chaloToken: String, lat: String?, long: String?, callback: (JwtResponse) -> Unit)
    {
        Log.d("exchangeToken","lat $lat, long $long")
        userService.generateTokensRequest(chaloToken, lat, long)
            .executeRequest(exec = {

                when (it) {
                    is Loading -> {

                    }
                    is Success -> {
                        // Both tokens are replaced together, so a stale refresh token is not kept
                        // beside a new access token.
                        store.putString(KEY_ACCESS_TOKEN, it.data?.accessToken)
                        store.putString(KEY_REFRESH_TOKEN, it.data?.refreshToken)
                        Log.d("exchangeToken","generateTokensRequest success")
                        callback(JwtResponse.GENERATE_TOKEN_SUCCESS)
                    }
                    is ServerError -> {

                        // Every server error code, not just 403, collapses into
                        // GENERATE_TOKEN_FAILURE; only the detail text reaches the log.
                        Log.d("exchangeToken","generateTokensRequest ${it.serverError.detail}")
                        callback(JwtResponse.GENERATE_TOKEN_FAILURE)
                    }
                    is ServerFailure -> {
                        Log.d("exchangeToken","generateTokensRequest ${it.errorBody}")

                        callback(JwtResponse.GENERATE_TOKEN_FAILURE)
                    }
                    is CallError -> {
                        Log.d("exchangeToken","generateTokensRequest ${it.throwable}")

                        callback(JwtResponse.GENERATE_TOKEN_FAILURE)
                    }
                }.exhaustive
            }, errorClazz = ErrorResponse::class.java)

    }

    private fun fetchRideDataRequest(callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        // A local value shadows the accessToken field, so this fetch is unaffected by availability
        // checks rewriting that field concurrently.
        val accessToken = store.getString(KEY_ACCESS_TOKEN)
        if (accessToken.isNullOrBlank()) {
            // generate token
            generateAccessUsingRefreshToken(callback)
        }
        else {
            userService.fetchRideDataRequest(
                    accessToken)
                .executeRequest(exec = {
                    when (it) {
                        is Loading -> {

                        }
                        is Success -> {
                            Log.d("exchangeToken","fetchRideDataRequest success")

                            // The success report carries a null payload; the fetched ride data is
                            // not passed to the callback.
                            callback(null, JwtResponse.FETCH_RIDE_DATA_SUCCESS)
                        }
                        is ServerError -> {
                            Log.d("exchangeToken","fetchRideDataRequest servererror ${it.serverError.serverCode}")

                            when(it.serverError.serverCode)
                            {
                                // A 401 means the stored access token was rejected; the refresh
                                // path runs and reports through the same callback, so one fetch
                                // can end in RETRY. A refetch after RETRY repeats this cycle if
                                // the new token is also rejected.
                                401->
                                {
                                    generateAccessUsingRefreshToken(callback)
                                }
                                else->
                                {
                                    callback(null, JwtResponse.FETCH_RIDE_DATA_FAILURE)
                                }
                            }
                        }
                        is ServerFailure -> {
                            Log.d("exchangeToken","fetchRideDataRequest serverfailure ${it.errorBody}")

                            callback(null, JwtResponse.FETCH_RIDE_DATA_FAILURE)
                        }
                        is CallError -> {
                            Log.d("exchangeToken","fetchRideDataRequest callError ${it.throwable}")
                            Log.d("exchangeToken","fetchRideDataRequest callError $it")
                            callback(null, JwtResponse.FETCH_RIDE_DATA_FAILURE)
                        }
                    }.exhaustive
                }, errorClazz = ErrorResponse::class.java)
        }
    }

    /**
     * Schedules onto a fresh io thread, so it can be called from inside an executeRequest result
     * handler without running the refresh request inline there.
     */
    internal fun generateAccessUsingRefreshToken(callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        Completable.fromCallable { generateAccessTokenRequest(callback) }
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { })
            .exhaustive
    }

    private fun requestVogoAvailable(
        latitude: String,
        longitude: String,
        callback: (ChaloApiResponse?, JwtResponse) -> Unit,
    )
    {
        Log.d("exchangeToken", "request vogo available called in VOGO SDK network push service")

        // Written to the shared field, which other io jobs may be reading; the token is sent even
        // when null or blank, as there is no empty check here.
        accessToken = store.getString(KEY_ACCESS_TOKEN)

        userService.requestVogoAvailable(latitude,longitude, accessToken).executeRequest(exec = {
            when (it) {
                is Loading -> {
                }
                is Success -> {
                    Log.d("exchangeToken","VOGO SDK network push service got success")
                    Log.d(JwtResponse.CHECK_VOGO_AVAILABLE.toString(),JwtResponse.API_SUCCESS.toString())
                    Log.d(JwtResponse.CHECK_VOGO_AVAILABLE.toString(),it.data.toString())
                    Log.d(JwtResponse.CHECK_VOGO_AVAILABLE.toString(),it.toString())
                    // Only an explicit true gives VOGO_AVAILABLE_SUCCESS_TRUE; a false flag or
                    // null data both give VOGO_AVAILABLE_SUCCESS_FALSE.
                    if(it.data?.enableClickVogoButton == true) callback(null, JwtResponse.VOGO_AVAILABLE_SUCCESS_TRUE)
                    else callback(null, JwtResponse.VOGO_AVAILABLE_SUCCESS_FALSE)
                }
                is ServerError -> {
                    Log.d("exchangeToken","VOGO SDK network push service got server error")
                    // No 401 handling here: an expired token yields API_FAILURE and does not
                    // trigger a refresh.
                    Log.d(JwtResponse.CHECK_VOGO_AVAILABLE.toString(),JwtResponse.API_FAILURE.toString() + it.serverError.detail)
                    callback(null, JwtResponse.API_FAILURE)
                }
                is ServerFailure -> {
                    Log.d("exchangeToken","VOGO SDK network push service got failure")
                    Log.d(JwtResponse.CHECK_VOGO_AVAILABLE.toString(),JwtResponse.API_FAILURE.toString() + it.errorBody)
                    callback(null, JwtResponse.API_FAILURE)
                }
                is CallError -> {
                    Log.d("exchangeToken","VOGO SDK network push service got call error")
                    Log.d(JwtResponse.CHECK_VOGO_AVAILABLE.toString(),"" + JwtResponse.API_FAILURE + it.throwable)
                    callback(null, JwtResponse.API_FAILURE)
                }
            }.exhaustive
        }, errorClazz = ErrorResponse::class.java)
    }


    /**
     * Sends no access token, and is the only request whose success passes response data to the
     * callback.
     */
    private fun checkVogoAvailableAtChaloStops(stopIds: String, callback: (ChaloApiResponse?, JwtResponse) -> Unit) {
        Log.d("exchangeToken","check vogo available at chalo stops network push service")
        userService.checkVogoAvailableAtChaloStops(stopIds).executeRequest(exec = {
            when (it) {
                is Loading -> {
                }
                is Success -> {
                    Log.d("exchangeToken","checkVogoAtChaloStops push service got success")
                    callback(it.data, JwtResponse.API_SUCCESS)
                }
                is ServerError -> {
                    Log.d("exchangeToken","checkVogoAtChaloStops push service got server error")
                    callback(null, JwtResponse.API_FAILURE)
                }
                is ServerFailure -> {
                    Log.d("exchangeToken","checkVogoAtChaloStops push service got failure")
                    callback(null, JwtResponse.API_FAILURE)
                }
                is CallError -> {
                    Log.d("exchangeToken","checkVogoAtChaloStops push service got call error")
                    callback(null, JwtResponse.API_FAILURE)
                }
            }.exhaustive
        }, errorClazz = ErrorResponse::class.java)
    }

    private fun sendRegistrationIdToServer(registrationId: String) {
        // Reads its own copy of the token instead of the shared field, and with no token the
        // registration is dropped silently rather than queued.
        val accessToken = store.getString(KEY_ACCESS_TOKEN)
        if (accessToken.isNullOrBlank()) {
            return
        }
        userService.registerToken(registrationId, accessToken)
                .executeRequest(exec = {
                    when (it) {
                        is Loading -> {
                        }
                        is Success -> {
                            Log.d(TAG, "Device Registered : $registrationId")
                        }
                        is ServerError -> {
                            Log.d(TAG, "Unable to register token ${it.serverError.detail}")
                        }
                        is ServerFailure -> {
                            // ServerFailure exposes an errorCode, which the other branches do not
                            // log.
                            Log.d(TAG, "${it.errorCode}, Unable to register token ${it.errorBody}")
                        }
                        is CallError -> {
                            Log.d(TAG, "Unable to register token ${it.throwable}")
                        }
                    }.exhaustive
                }, errorClazz = ErrorResponse::class.java)
    }

    /**
     * Clears the whole store, so both tokens go at once; the next fetch finds no access token, and
     * the refresh then reports CHALO_TOKEN.
     */
    internal fun clearCachedToken() {
        store.clearAll()
    }

    /**
     * The access-token key and store name are public so other classes can reach the same store
     * entry, while the refresh-token key stays private to this class.
     */
    companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        const val STORE_NAME = "tokens"
        private const val TAG = "PushService"
    }

    /**
     * The order matters: UserService takes the Authenticator, so the Authenticator must be built
     * first; the store is opened on the application context, not the passed context.
     */
    init {
        authenticator = Authenticator(context, versionName, versionCode)
        userService = UserService(context, authenticator)
        store = JsonKVStore(context.applicationContext, STORE_NAME)
    }
}
