/*
 * Carries a user's mobile, hash and coordinates as strings, and converts them to and from a
 * JSONObject under matching keys.
 */
package `in`.braderel.sdk.model

import org.json.JSONObject

data class ClevertapUserData(
    val mobile: String,
    val userHash: String,
    val lat: String,
    val long: String
) {
    /**
     * optString turns a missing key into an empty string rather than throwing.
     */
    constructor(data: JSONObject) : this(
        data.optString("mobile"),
        data.optString("userHash"),
        data.optString("lat"),
        data.optString("long")
    )

    fun toJson(): JSONObject = JSONObject(
        mapOf(
            "mobile" to mobile,
            "userHash" to userHash,
            "lat" to lat,
            "long" to long
        )
    )
}
