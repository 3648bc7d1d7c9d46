/*
 * Pairs a payment service name with one event's JSON data.
 */
package com.elvevo.models

import org.json.JSONObject

data class PaymentEventsWrapper(val paymentServiceName: String, val eventData: JSONObject)
