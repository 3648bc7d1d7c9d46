/*
 * Builds an HTTP Bearer authorization value from a token and returns null unchanged.
 */
package com.example.networking.utils

object AuthUtil {
    fun getBearerAuthToken(authToken: String?): String? {
        return if (authToken != null) "Bearer $authToken" else null
    }
}
