/*
 * Models a request with an id, a service name, a beta-assets flag and a nested payload. It is read
 * from and written back to org.json objects under the same four keys.
 */
package com.elvevo.models

import org.json.JSONObject

data class DortaRixRequest(
    val requestId: String,
    val service: String,
    val betaAssets: Boolean,
    val payload: DortaRixRequestPayload
) {
    /**
     * A missing requestId, service or betaAssets falls back to the opt defaults, but getJSONObject
     * throws JSONException when "payload" is absent.
     */
    constructor(data: JSONObject) : this(
        requestId = data.optString("requestId"),
        service = data.optString("service"),
        betaAssets = data.optBoolean("betaAssets"),
        payload = DortaRixRequestPayload(data.getJSONObject("payload"))
    )

    fun toJson(): JSONObject {
        val data = mapOf(
            "requestId" to requestId,
            "service" to service,
            "betaAssets" to betaAssets,
            "payload" to payload.toJson()
        )
        return JSONObject(data)
    }
}
