/*
 * Bridges a web page's payment requests to the HyperServices payment SDK and to Amazon Pay wallet
 * linking and charging, and reports outcomes as PaymentEventsWrapper items on one shared flow.
 * Requests enter through performGenericTransaction, which initiates the SDK once, terminates it,
 * or forwards other actions to process; the SDK replies through the lazily built callback, which
 * reshapes and emits them. Amazon Pay uses two activity-result launchers registered in init, so an
 * instance must be built while the activity may still register launchers. linkAmazonWallet and
 * launchAmazonPayCharge start those flows, and their results become "amazonPayResponse" events.
 */
package com.elvevo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.amazon.apay.hardened.external.AmazonPayManager
import com.amazon.apay.hardened.external.model.APayAuthResponse
import com.amazon.apay.hardened.external.model.APayError
import com.amazon.apay.hardened.external.model.APayRequestContext
import com.elvevo.models.DortaRixRequest
import com.elvevo.models.PaymentEventsWrapper
import com.elvevo.models.VogoAmazonPayChargeDataResponseContract
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.dortarix.services.HyperServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale

/**
 * getFragmentActivity is invoked on each use rather than stored as an activity, so every step asks
 * the supplier for its current activity.
 */
class PaymentsHelper(
    private val getFragmentActivity: () -> FragmentActivity,
    amazonWalletLinkSessionCode: String?,
) {

    /**
     * True until an "initiate" request has reached the SDK; terminateHyperServices sets it back so
     * the next "initiate" runs the SDK initiate again.
     */
    private var needsInitiate = true

    /**
     * Default SharedFlow with no replay or buffer: events emitted while nothing collects are lost,
     * and emit suspends until all current collectors take the value.
     */
    internal val paymentEventData = MutableSharedFlow<PaymentEventsWrapper>()

    /**
     * Built on first use by initiate, and the same object is passed again after a terminate and
     * re-initiate.
     */
    private val callBack by lazy {
        object : HyperPaymentsCallbackAdapter() {
            override fun onEvent(data: JSONObject?, handler: DortarixResponseHandler?) {
                Log.d("dortarixData", "Dortarix->Native data = $data")
                if (data == null) {
                    Log.d("dortarixData", "data is null, returning back")
                    return
                }
                // An event without a "payload" object or an "event" key is skipped.
                if (data.optJSONObject("payload") == null || !data.has("event")) return
                // Runs on an IO scope not tied to any activity lifecycle, so the event is emitted
                // even if the activity is gone.
                CoroutineScope(Dispatchers.IO).launch {
                    val jsonObj = data.getJSONObject("payload")
                    val paymentResponse = PaymentEventsWrapper("dortarixResponse", jsonObj)
                    // Example: event "hide_loader" with payload {"requestID":"r1"} yields
                    // eventData with event_name "hide_loader", error false and no requestID;
                    // events other than these two keep their payload unchanged.
                    if (data.getString("event") == "hide_loader") {
                        paymentResponse.eventData.put("event_name", "hide_loader")
                        paymentResponse.eventData.put("error", false)
                        paymentResponse.eventData.remove("requestID")
                    } else if (data.getString("event") == "process_result") {
                        paymentResponse.eventData.put("event_name", "process_result")
                    }
                    paymentEventData.emit(paymentResponse)
                }
            }
        }
    }

    /**
     * Holds the PKCE code verifier reported in a granted auth response; a null constructor
     * argument leaves it null until linkAmazonWallet sets it.
     */
    private var amazonWalletLinkSessionCode: String? = null

    private lateinit var vogoAmazonPayAuthContract: ActivityResultLauncher<Intent>
    private lateinit var vogoAmazonPayChargeContract: ActivityResultLauncher<String>

    private lateinit var hyperServices: HyperServices

    /**
     * Order matters only in that every launcher is registered here, before any launch call can use
     * it.
     */
    init {
        if (amazonWalletLinkSessionCode != null) {
            this.amazonWalletLinkSessionCode = amazonWalletLinkSessionCode
        }
        HyperServices.preFetch(getFragmentActivity.invoke(), JSONObject(mapOf("betaAssets" to false, "services" to listOf("in.dortarix.ec"), "payload" to mapOf("clientId" to "YOUR_DORTARIX_CLIENT_ID"))))
        // The result callback asks the supplier for the activity when the result arrives, not when
        // the launcher was registered.
        vogoAmazonPayAuthContract = getFragmentActivity.invoke()
            .registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                amazonPayAuthProcess(getFragmentActivity.invoke(), it)
            }
        vogoAmazonPayChargeContract = getFragmentActivity.invoke()
            .registerForActivityResult(VogoAmazonPayChargeContract("YOUR_AMAZON_PAY_MERCHANT_ID")) {
                // A null charge result is dropped and no event is emitted.
                it?.let { data -> amazonPayTopUpProcess(getFragmentActivity.invoke(), data) }
            }
        hyperServices = HyperServices(getFragmentActivity.invoke())
    }

    companion object {
        /**
         * Shared instance managed by getInstance.
         */
        var paymentsHelper: PaymentsHelper? = null

        /**
         * Amazon Pay opens its pages in a Custom Tab with a black toolbar.
         */
        fun getAmazonPayRequestContext(context: Context, amazonPayMerchantId: String): APayRequestContext {
            val chromeTabIntent = CustomTabsIntent.Builder().setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder().setToolbarColor(
                    ContextCompat.getColor(context, android.R.color.black)
                ).build()
            ).build()
            return APayRequestContext.create(context, amazonPayMerchantId, chromeTabIntent)
        }

        /**
         * Later calls return the existing instance and ignore both parameters, until the activity
         * it was built for (and its result launchers) is destroyed: then one is built anew.
         */
        @JvmStatic
        fun getInstance(getFragmentActivity: () -> FragmentActivity, amazonWalletLinkSessionCode: String?): PaymentsHelper {
            // A destroyed activity means its launchers are dead, so the old instance is replaced.
            if (paymentsHelper == null || paymentsHelper!!.getFragmentActivity().isDestroyed) {
                paymentsHelper = PaymentsHelper(getFragmentActivity, amazonWalletLinkSessionCode)
            }
            return paymentsHelper!!
        }
    }

    fun performGenericTransaction(fragmentActivityCurrent: FragmentActivity, dataSet: DortaRixRequest) {
        Log.d("dortarixData", "PWA->Native data = ${dataSet.toJson()}")
        // Lowercasing with a fixed English locale keeps action matching independent of the device
        // language.
        when (dataSet.payload.action.lowercase(Locale.ENGLISH)) {
            "initiate" -> {
                if (needsInitiate) {
                    Log.d("dortarixData", "hyper services is not initialized, initializing...")
                    initiate(fragmentActivityCurrent, dataSet.toJson())
                    // Cleared right after the call, whatever the SDK later reports, so repeated
                    // "initiate" requests do not initiate again.
                    needsInitiate = false
                } else {
                    Log.d("dortarixData", "hyper services already initialized")
                    // A repeated initiate is answered locally with a reply carrying the request's
                    // requestId and action "initiate", without calling the SDK.
                    fragmentActivityCurrent.lifecycleScope.launch {
                        val initiateResponse = PaymentEventsWrapper(
                            "dortarixResponse", JSONObject(
                                mapOf(
                                    "service" to "in.dortarix.ec", "requestId" to dataSet.requestId, "payload" to mapOf("action" to "initiate")
                                )
                            )
                        )
                        paymentEventData.emit(initiateResponse)
                    }
                }
            }

            "terminate" -> {
                // Emits no event of its own.
                terminateHyperServices()
            }

            else -> {
                Log.d("dortarixData", "Native -> Dortarix data = ${dataSet.toJson()}")
                // Every action other than initiate and terminate, including unknown ones, is
                // passed to the SDK unchanged.
                hyperServices.process(fragmentActivityCurrent, dataSet.toJson())
            }
        }
    }

    private fun amazonPayTopUpProcess(fragmentActivityCurrent: FragmentActivity, data: VogoAmazonPayChargeDataResponseContract) {
        fragmentActivityCurrent.lifecycleScope.launch {
            val amazonPayResponse = PaymentEventsWrapper("amazonPayResponse", data.toJson())
            paymentEventData.emit(amazonPayResponse)
        }
    }

    private fun initiate(fragmentActivityCurrent: FragmentActivity, dataSet: JSONObject) {
        Log.d("dortarixData", "Native -> Dortarix initialize data = $dataSet")
        hyperServices.initiate(fragmentActivityCurrent, dataSet, callBack)
    }

    private fun terminateHyperServices() {
        // Reset before terminating so the next "initiate" request reinitializes the SDK.
        needsInitiate = true
        hyperServices.terminate()
    }

    /**
     * Callers receive only a read-only Flow view of the shared flow.
     */
    fun getPaymentDataSource(): Flow<PaymentEventsWrapper> = paymentEventData

    @Throws(NoSuchAlgorithmException::class)
    fun linkAmazonWallet(fragmentActivityCurrent: FragmentActivity): String {
        // Picks LENGTH characters from indexes 0 to 64 of CHARACTER_SET using SecureRandom.
        val codeVerifier = RandomStringUtils.random(
            PaymentsConstants.LENGTH, 0, 65, false, false, PaymentsConstants.CHARACTER_SET.toCharArray(), SecureRandom()
        )
        // kept so the granted auth response can report the verifier that matches the challenge
        amazonWalletLinkSessionCode = codeVerifier
        // Challenge = Base64URL(SHA-256(verifier)), the S256 form of PKCE; the 32-byte digest
        // gives a 43-character challenge.
        val sha256 = MessageDigest.getInstance(PaymentsConstants.SHA_256)
        val computedHash = sha256.digest(codeVerifier.toByteArray(Charsets.UTF_8))
        val codeChallenge = base64UrlEncode(computedHash)
        val authorizationIntent = AmazonPayManager.getAuthorizationIntent(
            getAmazonPayRequestContext(fragmentActivityCurrent, "YOUR_AMAZON_PAY_MERCHANT_ID"), codeChallenge
        )
        // The result returns through the auth launcher to amazonPayAuthProcess.
        vogoAmazonPayAuthContract.launch(authorizationIntent)
        // Returned to the caller so the same challenge can be used by the server side of the
        // exchange.
        return codeChallenge
    }

    // URL-safe Base64 without padding
    private fun base64UrlEncode(arg: ByteArray): String {
        // Base64.DEFAULT wraps lines and ends with a newline; for a 32-byte digest the output is
        // 43 characters, "=" and a newline, so splitting at the first "=" drops both padding and
        // newline.
        val encoded = Base64.encodeToString(arg, Base64.DEFAULT)
        return encoded.split("=")[0].replace('+', '-').replace('/', '_')
    }

    /**
     * Result codes other than cancelled and OK emit nothing.
     */
    private fun amazonPayAuthProcess(fragmentActivityCurrent: FragmentActivity, result: ActivityResult) {
        when (result.resultCode) {
            Activity.RESULT_CANCELED -> {
                fragmentActivityCurrent.lifecycleScope.launch {
                    val amazonPayResponse = PaymentEventsWrapper(
                        "amazonPayResponse", JSONObject(
                            mapOf(
                                "amazonPayResponse" to mapOf(
                                    "success" to false, "error" to "Cancelled"
                                )
                            )
                        )
                    )
                    paymentEventData.emit(amazonPayResponse)
                }
            }

            Activity.RESULT_OK -> {
                // An error in the result data takes precedence over any auth response it may hold.
                val error = APayError.fromIntent(result.data)
                if (error != null) {
                    fragmentActivityCurrent.lifecycleScope.launch {
                        val amazonPayResponse = PaymentEventsWrapper("amazonPayResponse", JSONObject(mapOf("amazonPayResponse" to mapOf("success" to false, "error" to error.type.toString()))))
                        paymentEventData.emit(amazonPayResponse)
                    }
                } else {
                    val response: APayAuthResponse = APayAuthResponse.fromIntent(result.data)
                    // Statuses other than GRANTED and DENIED emit nothing.
                    if (response.status == APayAuthResponse.Status.GRANTED) {
                        fragmentActivityCurrent.lifecycleScope.launch {
                            // The event pairs the auth code with the stored verifier so the auth
                            // code can be exchanged with its matching verifier; the !! throws if
                            // neither the constructor nor linkAmazonWallet set one.
                            val amazonPayResponse = PaymentEventsWrapper(
                                "amazonPayResponse", JSONObject(
                                    mapOf(
                                        "amazonPayResponse" to mapOf(
                                            "authCode" to response.authCode,
                                            "success" to true,
                                            "clientId" to response.clientId,
                                            "redirectUri" to response.redirectUri,
                                            "codeVerifier" to amazonWalletLinkSessionCode!!
                                        )
                                    )
                                )
                            )
                            paymentEventData.emit(amazonPayResponse)
                        }
                    } else if (response.status == APayAuthResponse.Status.DENIED) {
                        fragmentActivityCurrent.lifecycleScope.launch {
                            val amazonPayResponse = PaymentEventsWrapper(
                                "amazonPayResponse", JSONObject(
                                    mapOf(
                                        "amazonPayResponse" to mapOf(
                                            "authCode" to response.authCode,
                                            "success" to false,
                                            "error" to response.status.toString()
                                        )
                                    )
                                )
                            )
                            paymentEventData.emit(amazonPayResponse)
                        }
                    }
                }
            }
        }
    }

    /**
     * The charge result returns through the charge launcher to amazonPayTopUpProcess.
     */
    fun launchAmazonPayCharge(amazonPayChargeUrl: String) {
        vogoAmazonPayChargeContract.launch(amazonPayChargeUrl)
    }

    fun onBackPressed(): Boolean {
        // Returns false, meaning the back press was not consumed, if the SDK object was never
        // assigned.
        return if (::hyperServices.isInitialized) {
            hyperServices.onBackPressed()
        } else {
            false
        }
    }
}
