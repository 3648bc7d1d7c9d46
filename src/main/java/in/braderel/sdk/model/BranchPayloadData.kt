/*
 * Holds a four-field event payload parsed from JSON. optString turns missing keys into empty
 * strings, and toJson writes the same keys, so parsing its output gives an equal object.
 */
package `in`.braderel.sdk.model

import org.json.JSONObject

internal data class BranchPayloadData(
    val eventName: String,
    val eventDescription: String,
    val eventId: String,
    val pwaVersion: String
) {
    constructor(data: JSONObject) : this(
        data.optString("eventName"),
        data.optString("eventDescription"),
        data.optString("eventId"),
        data.optString("pwaVersion")
    )

    fun toJson() = JSONObject(
        mapOf(
            "eventName" to eventName,
            "eventDescription" to eventDescription,
            "eventId" to eventId,
            "pwaVersion" to pwaVersion
        )
    )
}
