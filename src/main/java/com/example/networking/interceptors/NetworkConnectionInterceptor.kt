package com.example.networking.interceptors

import android.content.Context
import android.net.ConnectivityManager
import com.example.networking.utils.NoInternetException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails the call with NoInternetException before it goes out when the device has no connected network.
 */
class NetworkConnectionInterceptor(context: Context) : Interceptor {
    private val context = context.applicationContext

    override fun intercept(chain: Interceptor.Chain): Response {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        @Suppress("DEPRECATION")
        if (connectivityManager?.activeNetworkInfo?.isConnected != true) {
            throw NoInternetException("No internet connection")
        }
        return chain.proceed(chain.request())
    }
}
