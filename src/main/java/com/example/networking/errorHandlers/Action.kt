/*
 * Enumerates actions that Gson reads from and writes as the string codes "0" through "4".
 */
package com.example.networking.errorHandlers

import com.google.gson.annotations.SerializedName

enum class Action {
    @SerializedName("0")
    DO_NOTHING,

    @SerializedName("1")
    FILE_UPLOAD,

    @SerializedName("2")
    VEHICLE_NO,

    @SerializedName("3")
    RESTART,

    @SerializedName("4")
    PAYMENT
}
