/*
 * Wraps a prebuilt JSONObject as a message whose toJson returns that same object.
 */
package `in`.braderel.sdk.model

import org.json.JSONObject

data class PlainJsonResponseMessage(val data: JSONObject) :
    BaseMessageData() {
    override fun toJson(): JSONObject {
        return data
    }
}
