/*
 * Drives the payment messages of a launched app host end to end and reads what the page is told.
 * Messages are posted as page JSON, and replies are read back from the scripts RecordingWebView
 * evaluated. dortarixProcess goes through PaymentsHelper's HyperServices. amazonPayAuthorize and
 * amazonPayTopup open AmazonPayStandInActivity, whose result is either its own answer or one fed
 * by postAndAnswer. Reflection reaches the helper's HyperServices and the callback it kept, so SDK
 * events and back handling can be played directly. A last test checks that a second HomeActivity,
 * opened after exit, still gets its answers.
 */
package com.elvevo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.amazon.apay.hardened.external.AmazonPayStandInActivity
import com.amazon.apay.hardened.external.model.StandInExtras
import `in`.braderel.lite.MainActivity
import `in`.braderel.lite.R
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.HomeActivity
import `in`.braderel.sdk.webViewClient.VogoJavaScriptInterface
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.dortarix.services.HyperServices
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** dortarixProcess, amazonPayAuthorize, amazonPayTopup through PaymentsHelper and the stand-ins; back press. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    /**
     * A new host is launched for each test, so reply counts start at zero.
     */
    private val host = AppHost().launch()

    /** The page's messages of [type], in order, as JSON. */
    private fun replies(type: String) = RecordingWebView.scripts
        .map { JSONObject(it.removePrefix("window.onReceiveMessage(").removeSuffix(");true;")) }
        .filter { it.getString("message") == type }

    /** Waits for the [n]th message of [type] and returns its data. */
    private fun reply(type: String, n: Int): JSONObject {
        // Polls until at least n replies of the type have arrived, and fails with the type and
        // index otherwise.
        assertTrue("no $type #$n", host.await { replies(type).size >= n })
        // n counts from 1.
        return replies(type)[n - 1].getJSONObject("data")
    }

    private fun dortarix(requestId: String, action: String) = host.post(
        """{"message":"dortarixProcess","data":{"dortarixRequest":{"requestId":"$requestId","service":"in.dortarix.ec","payload":{"action":"$action","orderId":"o-7"}}}}"""
    )

    /**
     * The helper's HyperServices is private, so it is read and replaced by reflection.
     */
    private val hyperField = PaymentsHelper::class.java.getDeclaredField("hyperServices").apply { isAccessible = true }

    /** The callback the payment SDK kept at initiate, as the SDK itself calls it. */
    private fun keptCallback() = HyperServices::class.java.getDeclaredField("callback").apply { isAccessible = true }
        .get(hyperField.get(host.home.paymentsHelper)) as HyperPaymentsCallbackAdapter

    /** Posts [message] and answers the Amazon Pay screen it opens, as that screen would, instead of running it. */
    private fun postAndAnswer(message: String, resultCode: Int, data: Intent?) {
        val home = host.home
        (shadowOf(home.webview).getJavascriptInterface(HomeActivity.JS_INTERFACE_NAME) as VogoJavaScriptInterface).postMessage(message)
        // The activity start request is taken so its request code can be used in the result fed
        // back below.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(AmazonPayStandInActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
        // The result is handed to HomeActivity as if the pay screen had finished with it.
        shadowOf(home).callOnActivityResult(request.requestCode, resultCode, data)
    }

    /**
     * Finds the last intent the host started for the pay screen.
     */
    private fun standInIntent() = host.started.last { it.component?.className == AmazonPayStandInActivity::class.java.name }

    @Test
    fun dortarixProcessInitiatesOnceProcessesAndTerminates() {
        dortarix("r1", "initiate")
        val initiated = reply("dortarixResponse", 1).getJSONObject("dortarixResponse")
        assertEquals("r1", initiated.getString("requestId"))
        assertFalse(initiated.getBoolean("error"))
        // The first initiate is answered by the SDK itself, which sends no event_name.
        assertFalse(initiated.has("event_name"))

        // Already initiated: the synthetic reply, not the SDK's.
        dortarix("r2", "initiate")
        // The synthetic reply carries only the service, requestId and an action-only payload.
        assertEquals(
            JSONObject(mapOf("service" to "in.dortarix.ec", "requestId" to "r2", "payload" to mapOf("action" to "initiate"))).toString(),
            reply("dortarixResponse", 2).getJSONObject("dortarixResponse").toString()
        )

        dortarix("r3", "startPayment")
        // startPayment is answered with a failed process_result for the same request.
        val result = reply("dortarixResponse", 3).getJSONObject("dortarixResponse")
        assertEquals("process_result", result.getString("event_name"))
        assertEquals("r3", result.getString("requestId"))
        assertTrue(result.getBoolean("error"))
        assertEquals("failed", result.getString("status"))

        // After terminate the SDK answers nothing until it is initiated again, this time for real.
        dortarix("r4", "terminate")
        dortarix("r5", "startPayment")
        dortarix("r6", "initiate")
        // The fourth reply belongs to r6, so neither terminate nor the later startPayment got an
        // answer.
        val again = reply("dortarixResponse", 4).getJSONObject("dortarixResponse")
        assertEquals("r6", again.getString("requestId"))
        assertFalse(again.getBoolean("error"))
        // After settling, no late reply has arrived.
        host.settle()
        assertEquals(4, replies("dortarixResponse").size)
    }

    @Test
    fun amazonPayAuthorizeAnswersTheScreensError() {
        host.post("""{"message":"amazonPayAuthorize","data":{}}""")
        val answer = reply("amazonPayResponse", 1).getJSONObject("dortarixResponse").getJSONObject("amazonPayResponse")
        assertFalse(answer.getBoolean("success"))
        assertEquals("AUTH_ERROR", answer.getString("error"))
        val screen = standInIntent()
        // The intent tells the pay screen to authorize rather than charge.
        assertEquals(StandInExtras.KIND_AUTHORIZE, screen.getStringExtra(StandInExtras.KIND))
        // base64url(SHA-256(verifier)) without padding
        assertTrue(Regex("[A-Za-z0-9_-]{43}").matches(screen.getStringExtra(StandInExtras.CODE_CHALLENGE)!!))
    }

    @Test
    fun amazonPayTopupAnswersTheScreensErrorOrCancel() {
        // With no answer fed in, the pay screen reports PAYMENT_ERROR.
        host.post("""{"message":"amazonPayTopup","data":{"paymentUrl":"https://pay.example/charge?id=9"}}""")
        assertEquals(
            """{"isSuccess":false,"errorString":"PAYMENT_ERROR"}""",
            reply("amazonPayResponse", 1).getJSONObject("dortarixResponse").toString()
        )
        // The page's paymentUrl reaches the pay screen unchanged.
        assertEquals("https://pay.example/charge?id=9", standInIntent().getStringExtra(StandInExtras.CHARGE_URL))

        // A cancelled result without data is reported as Cancelled.
        postAndAnswer("""{"message":"amazonPayTopup","data":{"paymentUrl":"https://pay.example/charge?id=10"}}""", Activity.RESULT_CANCELED, null)
        assertEquals(
            """{"isSuccess":false,"errorString":"Cancelled"}""",
            reply("amazonPayResponse", 2).getJSONObject("dortarixResponse").toString()
        )
    }

    /** Test code alone plays a paid answer: the charge screen's success redirect, the SDK's own events. */
    @Test
    fun paidAnswersReachThePageAsSuccess() {
        val paid = Intent().setData(Uri.parse("https://app.example/apay?description=Paid&reasonCode=001&status=SUCCESS"))
        postAndAnswer("""{"message":"amazonPayTopup","data":{"paymentUrl":"https://pay.example/charge?id=11"}}""", Activity.RESULT_OK, paid)
        assertEquals("""{"isSuccess":true,"errorString":null}""", reply("amazonPayResponse", 1).getJSONObject("dortarixResponse").toString())
        // A redirect with only a transaction id and status=SUCCESS is also success.
        val plain = Intent().setData(Uri.parse("https://app.example/apay?transactionId=t-12&status=SUCCESS"))
        postAndAnswer("""{"message":"amazonPayTopup","data":{"paymentUrl":"https://pay.example/charge?id=12"}}""", Activity.RESULT_OK, plain)
        assertEquals("""{"isSuccess":true,"errorString":null}""", reply("amazonPayResponse", 2).getJSONObject("dortarixResponse").toString())

        dortarix("r1", "initiate")
        reply("dortarixResponse", 1)
        // The SDK's callback is called directly, as the SDK would call it after initiate.
        keptCallback().onEvent(JSONObject("""{"event":"hide_loader","payload":{"requestID":"r7","error":true}}"""), null)
        val loader = reply("dortarixResponse", 2).getJSONObject("dortarixResponse")
        // The reply keeps only the event name and error false, even though the event said error
        // true.
        assertEquals("""{"error":false,"event_name":"hide_loader"}""", loader.toString())
        keptCallback().onEvent(JSONObject("""{"event":"process_result","payload":{"requestId":"r7","error":false,"payload":{"status":"CHARGED"}}}"""), null)
        val charged = reply("dortarixResponse", 3).getJSONObject("dortarixResponse")
        assertEquals("process_result", charged.getString("event_name"))
        // The process_result payload reaches the page unchanged.
        assertEquals("CHARGED", charged.getJSONObject("payload").getString("status"))

        // Events without a payload or an event name are skipped, and nothing fails.
        val failures = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Failures on background threads are collected instead of lost, and the old handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            keptCallback().onEvent(JSONObject("""{"event":"hide_loader"}"""), null)
            keptCallback().onEvent(JSONObject("""{"payload":{"requestId":"r8"}}"""), null)
            host.settle(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), failures)
        // The two incomplete events added no replies.
        assertEquals(3, replies("dortarixResponse").size)
    }

    @Test
    fun backPressGoesToAnOpenPaymentScreenFirst() {
        val home = host.home
        // A HyperServices that claims the back press stands for an open payment screen.
        hyperField.set(home.paymentsHelper, object : HyperServices(home) {
            override fun onBackPressed() = true
        })
        host.back()
        assertTrue(replies("hardwareBack").isEmpty())
        // The page gets no hardwareBack message and the activity keeps running.
        assertFalse(home.isFinishing)
    }

    @Test
    fun aSecondHomeActivityStillGetsItsPaymentAnswers() {
        // exit leaves HomeActivity, and the button on MainActivity opens a new one.
        host.post("""{"message":"exit","data":{}}""")
        val main = host.top as MainActivity
        main.findViewById<View>(R.id.main_screen_open_btn).performClick()
        host.settle()
        // Exactly one HomeActivity is on the stack, so the answers below reach the new one.
        assertEquals(1, host.stack.count { it.first.get() is HomeActivity })

        host.post("""{"message":"amazonPayTopup","data":{"paymentUrl":"https://pay.example/charge?id=12"}}""")
        assertEquals("PAYMENT_ERROR", reply("amazonPayResponse", 1).getJSONObject("dortarixResponse").getString("errorString"))
        host.post("""{"message":"amazonPayAuthorize","data":{}}""")
        assertEquals("AUTH_ERROR", reply("amazonPayResponse", 2).getJSONObject("dortarixResponse").getJSONObject("amazonPayResponse").getString("error"))
        dortarix("r1", "initiate")
        reply("dortarixResponse", 1)
        dortarix("r2", "startPayment")
        assertEquals("process_result", reply("dortarixResponse", 2).getJSONObject("dortarixResponse").getString("event_name"))
    }
}
