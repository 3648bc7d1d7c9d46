/*
 * Carries the fields of one payment request, read from a JSON object and written back to one with
 * the same key names, so a payload can move between JSON and typed form. The secondary constructor
 * parses incoming JSON, and toJson builds a JSONObject from the current values, including any
 * later changes to the var fields.
 */
package com.elvevo.models

import org.json.JSONArray
import org.json.JSONObject

data class DortaRixRequestPayload(
    val action: String,
    val paymentMethod: String,
    val paymentMethodType: String,
    val amount: String,
    val cardNumber: String,
    val cardExpMonth: String,
    val cardExpYear: String,
    val nameOnCard: String,
    val cardSecurityCode: String,
    val saveToLocker: Boolean,
    val orderId: String,
    val clientAuthToken: String,
    val endUrls: JSONArray?,
    var merchantId: String,
    var clientId: String,
    var customerId: String,
    var environment: String,
    var auth_type: String,
    var getAvailableApps: Boolean,
    var showLoader: Boolean
) {
    /**
     * Missing keys never throw here: optString gives an empty string, optBoolean gives false and
     * optJSONArray gives null, so absent fields become empty values rather than errors.
     */
    constructor(data: JSONObject) : this(
        data.optString("action"),
        data.optString("paymentMethod"),
        data.optString("paymentMethodType"),
        data.optString("amount"),
        data.optString("cardNumber"),
        data.optString("cardExpMonth"),
        data.optString("cardExpYear"),
        data.optString("nameOnCard"),
        data.optString("cardSecurityCode"),
        data.optBoolean("saveToLocker"),
        data.optString("orderId"),
        data.optString("clientAuthToken"),
        data.optJSONArray("endUrls"),
        data.optString("merchantId"),
        data.optString("clientId"),
        data.optString("customerId"),
        data.optString("environment"),
        data.optString("auth_type"),
        data.optBoolean("getAvailableApps"),
        data.optBoolean("showLoader")
    )

    /**
     * Each key matches the one read by the JSON constructor, so renaming a key on only one side
     * breaks the round trip.
     */
    fun toJson() = JSONObject(
        mapOf(
            "action" to action,
            "paymentMethod" to paymentMethod,
            "paymentMethodType" to paymentMethodType,
            "amount" to amount,
            "cardNumber" to cardNumber,
            "cardExpMonth" to cardExpMonth,
            "cardExpYear" to cardExpYear,
            "nameOnCard" to nameOnCard,
            "cardSecurityCode" to cardSecurityCode,
            "saveToLocker" to saveToLocker,
            "orderId" to orderId,
            "clientAuthToken" to clientAuthToken,
            "endUrls" to endUrls,
            "merchantId" to merchantId,
            "clientId" to clientId,
            "customerId" to customerId,
            "environment" to environment,
            "auth_type" to auth_type,
            "getAvailableApps" to getAvailableApps,
            "showLoader" to showLoader
        )
    )
}
