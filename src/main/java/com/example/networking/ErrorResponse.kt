/*
 * Carries an API error as an Exception whose detail, error code, server code and action fields map
 * to JSON keys through Gson's SerializedName, so one type can be parsed from a response body and
 * also thrown. Fields start at the unknown defaults, and the two argument constructors differ only
 * in whether they set serverCode or action.
 */
package com.example.networking

import com.example.networking.errorHandlers.Action
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic

class ErrorResponse : Exception {
    companion object {

        const val ERR_LOCATION = "ERR_LOCATION"
        const val ERR_UNKNOWN = "ERR_UNKNOWN"

        const val MESSAGE_UNKNOWN = "Something went wrong"

        /**
         * getDefault pairs the unknown code and message with 404 as the server code.
         */
        const val DEFAULT_CODE = 404

        @JvmStatic
        fun getDefault(): ErrorResponse {
            return ErrorResponse(
                ERR_UNKNOWN,
                MESSAGE_UNKNOWN,
                serverCode = DEFAULT_CODE
            )
        }
    }

    @SerializedName("detail")
    var detail: String? = MESSAGE_UNKNOWN

    @SerializedName("error_code")
    var errorCode: String? = ERR_UNKNOWN

    @SerializedName("serverCode")
    var serverCode: Int? = null

    @SerializedName("action")
    var action: Action? = null

    constructor()

    constructor(errorCode: String, detail: String, serverCode: Int) {
        this.detail = detail
        this.errorCode = errorCode
        this.serverCode = serverCode
    }

    constructor(errorCode: String, detail: String, action: Action) {
        this.detail = detail
        this.errorCode = errorCode
        this.action = action
    }

    override fun toString(): String {
        return "ServerError{" +
                "detail='" + detail + '\'' +
                ", errorCode=" + errorCode +
                ", serverCode= " + serverCode +
                '}'
    }
}
