/*
 * Adapts Amazon Pay's charge flow to the AndroidX Activity Result API. createIntent builds the
 * SDK's charge intent from a request context that PaymentsHelper creates for the stored merchant
 * id, plus the caller's String input. parseResult turns the returned code and intent into a
 * VogoAmazonPayChargeDataResponseContract holding a success flag and a message. It checks
 * cancellation first, then an SDK error in the intent, and only then the status carried in the
 * returned URI's query.
 */
package com.elvevo

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.amazon.apay.hardened.external.AmazonPayManager
import com.amazon.apay.hardened.external.model.APayError
import com.elvevo.models.VogoAmazonPayChargeDataResponseContract

class VogoAmazonPayChargeContract(private val merchantId: String) :
    ActivityResultContract<String, VogoAmazonPayChargeDataResponseContract?>() {
    companion object{
        private const val TAG = "VogoAmazonPayChargeCon"

        /**
         * Each key includes its leading "&" and trailing "=", so the index found plus the key's
         * length lands on the first character of the value.
         */
        const val KEY_STATUS = "&status="
        const val VALUE_RESULT_STATUS = "SUCCESS"
        const val KEY_DESCRIPTION = "&description="
        const val KEY_ERROR_MESSAGE = "&reasonCode"

        /**
         * A success result carries no message, so its second field is null.
         */
        fun getSuccessContract(): VogoAmazonPayChargeDataResponseContract {
            return VogoAmazonPayChargeDataResponseContract(true, null)
        }
    }

    override fun createIntent(context: Context, input: String): Intent {
        return AmazonPayManager.getChargeIntent(
            PaymentsHelper.getAmazonPayRequestContext(context, merchantId),
            input
        )
    }

    override fun parseResult(resultCode: Int, intent: Intent?)
    : VogoAmazonPayChargeDataResponseContract? {
        // Only RESULT_CANCELED is singled out; every other code, RESULT_OK included, goes through
        // the error check and then the query parse.
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                return VogoAmazonPayChargeDataResponseContract(
                    false,
                    "Cancelled"
                )
            }
            else -> {
                // An error carried in the intent takes precedence over any status in the query.
                val error = APayError.fromIntent(intent)
                if (error != null) {
                    // The message is the name of the error type, for example "PAYMENT_ERROR". The
                    // per-type branches below are empty, so every type returns the same kind of
                    // failure.
                    val errorMessage = error.type.toString()
                    when (error.type) {
                        APayError.ErrorType.AUTH_ERROR -> {

                        }
                        APayError.ErrorType.PAYMENT_ERROR -> {

                        }
                        APayError.ErrorType.BROWSING_EXPERIENCE -> {

                        }
                        else -> {

                        }
                    }
                    return VogoAmazonPayChargeDataResponseContract(
                        false,
                        errorMessage
                    )
                } else {
                    // checkNotNull throws IllegalStateException if the intent, its data URI or its
                    // query is null. A missing query therefore ends in an exception rather than a
                    // failure result.
                    val query = checkNotNull(intent?.data?.query)
                    // Each value runs to the next "&" or the end. Example:
                    // "description=ok&reasonCode=0&status=SUCCESS" gives "SUCCESS" and
                    // description "ok".
                    val status = query.substring(query.indexOf(KEY_STATUS, 0, true)
                        + KEY_STATUS.length).substringBefore("&")
                    val description = query.drop(query.indexOf(KEY_DESCRIPTION, 0, true)
                        + KEY_DESCRIPTION.length).substringBefore("&")

                    // The key lookup ignores case, but this comparison does not. A status of
                    // "success" gives a failure whose message is the description.
                    if (status == VALUE_RESULT_STATUS) {
                        return getSuccessContract()
                    }
                    else {
                        return VogoAmazonPayChargeDataResponseContract(
                            false,
                            description
                        )
                    }
                }
            }
        }
    }
}
