/*
 * Gson reads and writes each constant by the lowercase string in SerializedName, which equals its
 * value property.
 */
package com.notification.models

import com.google.gson.annotations.SerializedName

enum class RideFamily(val value: String) {

    @SerializedName("keep_via_pass") KEEP_VIA_PASS("keep_via_pass"),

    @SerializedName("keep_via_package")
    KEEP_VIA_PACKAGE("keep_via_package"),

    @SerializedName("vogo_now")
    VOGO_NOW("vogo_now");
}
