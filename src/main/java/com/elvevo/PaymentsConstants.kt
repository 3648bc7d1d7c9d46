/*
 * Gathers, as compile-time constants in one object, the string keys, request and response names,
 * action names and fixed values that the payment code shares, so every caller uses the same
 * spelling of each key.
 */
package com.elvevo

object PaymentsConstants {
    const val AMAZON_PAY_AUTH_CODE = "authCode"
    const val JUS_PAY_REQUEST = "dortarixProcess"
    const val JUS_PAY_RESPONSE = "dortarixResponse"
    const val AMAZON_PAY_LINK_REQUEST = "amazonPayAuthorize"
    const val AMAZON_PAY_RESPONSE = "amazonPayResponse"
    const val STR_PAYMENT_REQUEST = "dortarixRequest"
    const val STR_AMAZON_PAY_TOP_UP_REQUEST = "amazonPayTopup"

    const val KEY_BETA_ASSETS = "betaAssets"
    const val KEY_CLIENT_ID = "clientId"
    const val KEY_SERVICES = "services"
    const val KEY_PAY_LOAD = "payload"


    const val AMAZON_PAY_CODE_VERIFIER_KEY = "codeVerifier"
    const val AMAZON_PAY_REDIRECT_URI_KEY = "redirectUri"
    const val AMAZON_PAY_AUTH_SUCCESS_KEY = "success"
    const val AMAZON_PAY_AUTH_ERROR_KEY = "error"

    /**
     * Digits, lower-case and upper-case letters and the four symbols ~ - _ ., 66 characters in
     * all.
     */
    const val CHARACTER_SET =
        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~-_."
    /**
     * Spelled as the standard Java algorithm name for SHA-256.
     */
    const val SHA_256 = "SHA-256"
    const val LENGTH = 128

    const val HYPER_SDK_ACTION_INITIATE = "initiate"
    const val HYPER_SDK_ACTION_TERMINATE = "terminate"
    const val HYPER_SDK_SERVICE_NAME = "in.dortarix.ec"
    const val AMAZONPAY_MERCHANT_ID = "YOUR_AMAZON_PAY_MERCHANT_ID"
    const val DORTARIX_CLIENT_ID = "YOUR_DORTARIX_CLIENT_ID"
}
