package com.example.networking.interceptors

import com.example.networking.Authenticator
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the Authenticator's headers to every request; a header the request already has is replaced.
 */
class AuthHeaderInterceptor(private val authenticator: Authenticator) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        authenticator.headersForApiRequest().forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}
