/*
 * Builds three Retrofit views of the same UserApi interface and passes every failure to
 * ErrorHandlerImpl before it reaches subscribers. userApi's OkHttp client adds
 * AuthHeaderInterceptor after the connectivity check. chaloUnauthenticatedUserApi uses the same
 * consumer base URL without that interceptor, and fleetUserApi targets the fleet base URL. All
 * three clients share the same timeouts and one cache from the companion object, and each public
 * method chooses which view it calls. Base URLs are read from system properties while the instance
 * is constructed, so any override must be set before that.
 */
package com.example.networking

import android.content.Context
import android.util.Log
import com.example.networking.errorHandlers.ErrorHandlerImpl
import com.example.networking.interceptors.AuthHeaderInterceptor
import com.example.networking.interceptors.NetworkConnectionInterceptor
import com.example.networking.model.ChaloApiResponse
import com.example.networking.model.RefreshAuthTokensRequest
import com.example.networking.model.RefreshAuthTokensResponse
import com.google.gson.Gson
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Constructing an instance builds all three Retrofit instances at once. Properties initialise in
 * declaration order, so errorHandler exists before any API view, and context is already available
 * because it is a constructor property.
 */
class UserClient(private val context: Context, authenticator: Authenticator, gson: Gson) {

    private val errorHandler: ErrorHandlerImpl = ErrorHandlerImpl(context, gson)

    /**
     * Only this view's client carries AuthHeaderInterceptor, so calls that depend on the
     * authenticator must go through it.
     */
    private val userApi: UserApi = retrofit(authenticator, gson).create(UserApi::class.java)

    private val fleetUserApi: UserApi =
        fleetRetrofitInstance(gson).create(UserApi::class.java)

    /**
     * Same consumer base URL as userApi but without the auth interceptor, so requests carry only
     * the headers set on each call.
     */
    private val chaloUnauthenticatedUserApi: UserApi =
        chaloUnauthenticatedRetrofitInstance(gson).create(UserApi::class.java)

    /**
     * doOnError runs the handler as a side effect and then passes the original error downstream.
     * If the handler itself throws, RxJava delivers a CompositeException of both errors instead.
     */
    fun registerToken(body: Map<String, String>): Single<Unit> =
        userApi.sendToken(body).doOnError { errorHandler.handleErrorAndThrow(it) }

    fun fetchRideDataRequest(body: Map<String, String>): Single<Unit> =
        userApi.fetchRideDataRequest(body).doOnError { errorHandler.handleErrorAndThrow(it) }

    fun requestVogoAvailable(
        queryParams: Map<String, String>,
        header: String?
    ): Single<ChaloApiResponse> {
        Log.d("exchangeToken", "check scootly available called in SCOOTLY SDK network user client")
        // A null or blank token becomes null, and Retrofit then sends no Authorization header at
        // all. Otherwise "abc" becomes "Bearer abc".
        val authorization = if(header.isNullOrBlank()) null else "Bearer $header"
        return chaloUnauthenticatedUserApi.requestVogoAvailable(queryParams, authorization)
            .doOnError { errorHandler.handleErrorAndThrow(it) }
    }

    /**
     * Goes to the fleet host. stopsIds is sent unchanged as the single stop_ids query value, so
     * formatting a list of stops is up to the caller.
     */
    fun checkVogoAvailableAtChaloStops(stopsIds: String): Single<ChaloApiResponse> {
        Log.d("exchangeToken", "check scootly available at transitly stops user client")
        return fleetUserApi.checkVogoAvailableAtChaloStops(stopsIds)
            .doOnError { errorHandler.handleErrorAndThrow(it) }
    }

    fun generateAccessTokenRequest(body: Map<String, String>): Single<RefreshAuthTokensResponse> =
        userApi.generateAccessTokenRequest(body).doOnError { errorHandler.handleErrorAndThrow(it) }

    /**
     * Uses the unauthenticated view, so this request never passes through AuthHeaderInterceptor.
     */
    fun generateTokensRequest(body: Map<String, String>): Single<RefreshAuthTokensResponse> =
        chaloUnauthenticatedUserApi.generateTokensRequest(body)
            .doOnError { errorHandler.handleErrorAndThrow(it) }

    /**
     * Wraps the string in RefreshAuthTokensRequest so Gson serialises a typed body. This posts to
     * the same path as generateAccessTokenRequest, which sends a raw map instead.
     */
    fun refreshToken(refreshToken: String): Single<RefreshAuthTokensResponse> =
        userApi.refreshToken(RefreshAuthTokensRequest(refreshToken))
            .doOnError { errorHandler.handleErrorAndThrow(it) }


    /**
     * Application interceptors run in the order they are added, so the connectivity check happens
     * before the auth header is attached. callTimeout caps the whole call at 60 s, so a slow
     * connect followed by a slow read can end before the per-phase limits are reached.
     */
    private fun retrofit(authenticator: Authenticator, gson: Gson): Retrofit {
        // Add Interceptor for Connectivity check
        val interceptor = NetworkConnectionInterceptor(context)
        // All three builders name the same directory, which matters because cache() returns
        // whichever Cache was created first.
        val cacheDirectory = File(context.cacheDir, OK_HTTP_CACHE)

        // OkHttp Builder
        val okHttpClient =
            OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(
                    AuthHeaderInterceptor(authenticator)
                )
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .cache(cache(cacheDirectory)).build()

        // Without the property set, the default consumer host is used. Retrofit rejects a base URL
        // that does not end with a slash, so any override must end with one too.
        return Retrofit.Builder().client(okHttpClient).baseUrl(System.getProperty(CONSUMER_URL_SETTING, "https://consumer.scootly.example/api/v1/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
    }

    /**
     * Same setup as retrofit() except that no AuthHeaderInterceptor is added.
     */
    private fun chaloUnauthenticatedRetrofitInstance(gson: Gson): Retrofit {
        // Add Interceptor for Connectivity check
        val interceptor = NetworkConnectionInterceptor(context)
        val cacheDirectory = File(context.cacheDir, OK_HTTP_CACHE)

        // OkHttp Builder
        val okHttpClient =
            OkHttpClient.Builder().addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .cache(cache(cacheDirectory)).build()

        return Retrofit.Builder().client(okHttpClient).baseUrl(System.getProperty(CONSUMER_URL_SETTING, "https://consumer.scootly.example/api/v1/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
    }

    /**
     * Same client setup as the unauthenticated instance, but the base URL comes from
     * FLEET_URL_SETTING.
     */
    private fun fleetRetrofitInstance(gson: Gson): Retrofit {
        // Add Interceptor for Connectivity check
        val interceptor = NetworkConnectionInterceptor(context)
        val cacheDirectory = File(context.cacheDir, OK_HTTP_CACHE)

        // OkHttp Builder
        val okHttpClient =
            OkHttpClient.Builder().addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .cache(cache(cacheDirectory)).build()

        return Retrofit.Builder().client(okHttpClient).baseUrl(System.getProperty(FLEET_URL_SETTING, "https://fleet.scootly.example/api/v1/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
    }

    /**
     * Paths are relative and resolve against the base URL of the Retrofit that created the view,
     * so one method can reach different hosts depending on which view calls it.
     */
    interface UserApi {
        @POST(REFRESH_URL)
        fun generateAccessTokenRequest(@Body body: Map<String, String>): Single<RefreshAuthTokensResponse>

        @POST(REFRESH_URL)
        fun fetchRideDataRequest(@Body body: Map<String, String>): Single<Unit>

        @POST("accounts/token/refresh/")
        fun refreshToken(@Body refresh: RefreshAuthTokensRequest): Single<RefreshAuthTokensResponse>

        @POST("accounts/users/update-token/")
        fun sendToken(@Body body: Map<String, String>): Single<Unit>

        @GET("chalo/init/")
        fun requestVogoAvailable(
            @QueryMap queryParams: Map<String, String>, @Header("Authorization") header: String?
        ): Single<ChaloApiResponse>

        @GET("chalo/station-mapping/")
        fun checkVogoAvailableAtChaloStops(
            @Query("stop_ids") stopsIds: String
        ): Single<ChaloApiResponse>

        @POST("accounts/users/chalo-login/")
        fun generateTokensRequest(@Body body: Map<String, String>): Single<RefreshAuthTokensResponse>
    }

    companion object {
        const val REFRESH_URL = "accounts/token/refresh/"
        private const val OK_HTTP_CACHE = "okHttpCache"

        /** OkHttp allows one Cache per directory, so every client shares this one. */
        private var sharedCache: Cache? = null

        @Synchronized
        private fun cache(directory: File): Cache =
            sharedCache ?: Cache(directory, 10L * 1024L * 1024L).also { sharedCache = it }

        /** System properties that point the clients at other hosts; the hosts above are the defaults. */
        const val CONSUMER_URL_SETTING = "networking.consumer.url"
        const val FLEET_URL_SETTING = "networking.fleet.url"

    }
}
