/*
 * Token-refresh response that accepts both key spellings, "access"/"refresh" and
 * "access_token"/"refresh_token". Every field is nullable.
 */
package com.example.networking.model

import com.google.gson.annotations.SerializedName

data class RefreshAuthTokensResponse(

    @SerializedName("access")
    val access: String?,

    @SerializedName("refresh")
    val refresh: String?,

    @SerializedName("access_token")
    val accessToken: String?,

    @SerializedName("refresh_token")
    val refreshToken: String?
)
