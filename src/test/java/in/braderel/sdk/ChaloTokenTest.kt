/*
 * Tests how GET_CHALO_TOKEN is answered, with both UserClient base URLs pointed at an
 * ApiStandInServer. With no stored tokens, the SDK sends the page REQUIRE_CHALO_TOKEN and emits
 * CHALO_TOKEN_EXPIRED on vogoErrorFlow. The host then supplies a partner token through
 * onChaloTokenReceived, and that exchange answers the page with CHALO_TOKEN. Once tokens sit in
 * the tokens store, a further request is answered at once. The server and URL properties are set
 * up before each test and undone after it.
 */
package `in`.braderel.sdk

import com.braderel.kvstore.JsonKVStore
import com.example.networking.UserClient
import com.example.standin.ApiStandInServer
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.model.VogoErrors
import `in`.braderel.sdk.vanderInterface.VogoSdk
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GET_CHALO_TOKEN, with the partner-token exchange asked of the host when no tokens are stored. */
@RunWith(RobolectricTestRunner::class)
class ChaloTokenTest {
    private lateinit var server: ApiStandInServer

    @Before
    fun startServer() {
        server = ApiStandInServer.start()
        System.setProperty(UserClient.CONSUMER_URL_SETTING, server.baseUrl())
        System.setProperty(UserClient.FLEET_URL_SETTING, server.baseUrl())
    }

    @After
    fun stopServer() {
        // Clearing the properties keeps one test's server address from leaking into the next.
        System.clearProperty(UserClient.CONSUMER_URL_SETTING)
        System.clearProperty(UserClient.FLEET_URL_SETTING)
        server.shutdown()
    }

    /**
     * Returns every message of the type in order, not just the last, so the test can count
     * replies.
     */
    private fun replies(type: String) = RecordingWebView.scripts.map {
        JSONObject(it.removePrefix("window.onReceiveMessage(").removeSuffix(");true;"))
    }.filter { it.getString("message") == type }

    @Test
    fun withoutTokensTheHostIsAskedAndTheExchangeAnswersThePage() {
        val host = AppHost().launch()
        val sdk = VogoSdk.getVogoInstance(host.app)!!
        val errors = CopyOnWriteArrayList<VogoErrors>()
        // The Unconfined collector starts inline, and the CopyOnWriteArrayList tolerates errors
        // added from the IO threads used by the exchanges.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { sdk.vogoErrorFlow().collect { errors.add(it) } }
        // Each exchange runs on Dispatchers.IO, so its reply is awaited rather than expected right
        // away.
        fun exchange(partnerToken: String) =
            CoroutineScope(Dispatchers.IO).launch { sdk.onChaloTokenReceived(partnerToken, "12.9121", "77.6446") }

        host.post("""{"message":"GET_CHALO_TOKEN"}""")
        // The host is asked exactly once, with an empty data object, and no CHALO_TOKEN is sent
        // yet.
        assertEquals("{}", replies("REQUIRE_CHALO_TOKEN").single().getJSONObject("data").toString())
        assertTrue(errors.isNotEmpty() && errors.all { it == VogoErrors.CHALO_TOKEN_EXPIRED })
        // The error count after the first request is kept to show that the stored-token request
        // later emits none.
        val asked = errors.size
        assertTrue(replies("CHALO_TOKEN").isEmpty())

        // The host's partner token is refused: the page gets an error.
        exchange("")
        // await polls for up to 60 seconds, because the refusal arrives from another thread as a
        // CHALO_TOKEN error with code 500.
        assertTrue(host.await(60_000) { replies("CHALO_TOKEN").isNotEmpty() })
        assertEquals(500, replies("CHALO_TOKEN").single().getJSONObject("error").getInt("code"))

        // Accepted: the tokens the login stored go to the page.
        exchange("partner-nonce")
        // The 500 reply stays recorded, so a second CHALO_TOKEN reply marks the accepted exchange.
        assertTrue(host.await(60_000) { replies("CHALO_TOKEN").size == 2 })
        // The reply must match the access and refresh tokens stored in the tokens store, and the
        // access token must not be empty.
        val store = JsonKVStore(host.app, "tokens")
        val tokens = replies("CHALO_TOKEN").last().getJSONObject("data")
        assertEquals(store.getString("access_token"), tokens.getString("access_token"))
        assertEquals(store.getString("refresh_token"), tokens.getString("refresh_token"))
        assertTrue(tokens.getString("access_token").isNotEmpty())

        // Now stored: answered at once, the host is not asked again.
        host.post("""{"message":"GET_CHALO_TOKEN"}""")
        // The third reply comes back during post itself and equals the stored tokens;
        // REQUIRE_CHALO_TOKEN stays at one and no error is added.
        assertEquals(3, replies("CHALO_TOKEN").size)
        assertEquals(tokens.toString(), replies("CHALO_TOKEN").last().getJSONObject("data").toString())
        assertEquals(1, replies("REQUIRE_CHALO_TOKEN").size)
        assertEquals(asked, errors.size)
        // Cancelling stops the collector from outliving the test.
        collecting.cancel()
    }
}
