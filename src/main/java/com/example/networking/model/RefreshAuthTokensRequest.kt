/*
 * Request body that sends the refresh token under the JSON key "refresh".
 */
package com.example.networking.model

import com.google.gson.annotations.SerializedName

data class RefreshAuthTokensRequest(

    @SerializedName("refresh")
    val refreshToken: String
)
