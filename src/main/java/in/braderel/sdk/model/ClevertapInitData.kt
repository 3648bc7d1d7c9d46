/*
 * Pairs a new-user flag with user data parsed from JSON. A missing or non-object userData makes
 * getJSONObject throw JSONException, while a missing newUser just becomes false.
 */
package `in`.braderel.sdk.model

import org.json.JSONObject

internal data class ClevertapInitData(val newUser: Boolean, val clevertapUserData: ClevertapUserData) {
    constructor(data: JSONObject) : this(
        data.optBoolean("newUser"),
        ClevertapUserData(data.getJSONObject("userData"))
    )

    fun toJson() = JSONObject(mapOf("newUser" to newUser, "userData" to clevertapUserData.toJson()))
}
