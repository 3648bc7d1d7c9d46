/*
 * Holds a success flag and optional error text, and writes both as JSON under their property
 * names.
 */
package com.elvevo.models

import org.json.JSONObject

data class VogoAmazonPayChargeDataResponseContract(
        val isSuccess: Boolean,
        val errorString: String?
) {
    fun toJson() = JSONObject(
            mapOf(
                    "isSuccess" to isSuccess,
                    "errorString" to errorString
            )
    )
}
