/*
 * Adds to JsBaseBridge three payment calls: a transaction from a DortaRixRequest, a charge given
 * by URL, and wallet linking, which may throw NoSuchAlgorithmException.
 */
package `in`.braderel.sdk.payments

import com.elvevo.models.DortaRixRequest

import `in`.braderel.sdk.base.JsBaseBridge

import java.security.NoSuchAlgorithmException

interface PaymentsJsBaseBridge : JsBaseBridge {

    fun performGenericTransaction(dortaRixRequest: DortaRixRequest)
    fun processAmazonPayCharge(amazonPayChargeUrl: String)
    @Throws(NoSuchAlgorithmException::class)
    fun linkAmazonWallet()
}
