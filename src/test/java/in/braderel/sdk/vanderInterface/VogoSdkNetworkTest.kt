/*
 * Checks VogoSdk's token exchange, station checks and stop mapping against live HTTP servers: the
 * ApiStandInServer by default, and a MockWebServer as the fleet API in one case. UserClient's
 * consumer and fleet URLs come from two system properties, set before each test and cleared after.
 * point can therefore redirect one API mid-test, and the next call uses it. Results are read
 * either from the launcher's log lines under the exchangeToken tag or by running suspend calls
 * through call, which keeps the main looper turning until they finish.
 */
package `in`.braderel.sdk.vanderInterface

import android.content.Context
import android.view.View
import com.example.networking.UserClient
import com.example.standin.ApiStandInServer
import `in`.braderel.lite.MainActivity
import `in`.braderel.lite.R
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.model.ChaloStationApiResult
import `in`.braderel.sdk.model.VendorData
import `in`.braderel.sdk.model.VogoChaloStationsResponse
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** VogoSdk's network calls against the API stand-in server (the push-token registration with the server: PushTest). */
@RunWith(RobolectricTestRunner::class)
class VogoSdkNetworkTest {
    /**
     * A new server per test instance, shut down by stopServer.
     */
    private val server = ApiStandInServer.start()

    @Before
    fun pointClientsAtServer() = point(server.baseUrl(), server.baseUrl())

    @After
    fun stopServer() {
        server.shutdown()
        // Cleared so that no later test inherits the URLs of a server that is already shut down.
        System.clearProperty(UserClient.CONSUMER_URL_SETTING)
        System.clearProperty(UserClient.FLEET_URL_SETTING)
    }

    private fun point(consumer: String, fleet: String) {
        System.setProperty(UserClient.CONSUMER_URL_SETTING, consumer)
        System.setProperty(UserClient.FLEET_URL_SETTING, fleet)
    }

    /** The SDK as MainActivity boots it, without starting the app. */
    private fun sdk(host: AppHost) = VogoSdk.getVogoInstance(host.app)!!.apply {
        // The init callback ignores its four arguments; these tests read results from the calls'
        // return values.
        init(VendorData("base_vogo_android", "4.24.42", 249, true)) { _, _, _, _ -> }
    }

    /** Runs a suspend SDK call off the main thread while the main looper delivers its result. */
    private fun <T> AppHost.call(block: suspend () -> T): T {
        // Started on the IO dispatcher, so the test thread, which runs the main looper, stays free
        // to settle while the call waits.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // At most 20 s of settling; past that the test fails.
        assertTrue(await(20_000) { result.isCompleted })
        // Only collects the finished result, rethrowing the call's exception if it failed.
        return runBlocking { result.await() }
    }

    /**
     * The messages logged under the exchangeToken tag, where the launcher's buttons write their
     * results.
     */
    private fun exchangeLog() = ShadowLog.getLogsForTag("exchangeToken").map { it.msg }

    @Test
    fun networkButtonsOfTheLauncherLogTheSdkResults() {
        val host = AppHost().launch()
        // The launcher is the first activity AppHost started, at the bottom of its stack.
        val main = host.stack.first().first.get() as MainActivity
        val sdk = VogoSdk.getVogoInstance(host.app)!!
        assertTrue(sdk.isTokenRequired())
        // Clicks a launcher button and waits for a log line that begins with the expected result.
        fun click(id: Int, logged: String) {
            main.findViewById<View>(id).performClick()
            assertTrue(logged, host.await(20_000) { exchangeLog().any { it.startsWith(logged) } })
        }

        click(R.id.chaloTest, "Chalo Token Received- true")
        val tokens = host.app.getSharedPreferences("tokens", Context.MODE_PRIVATE)
        // The exchange stores both tokens in the tokens preferences. The access token is kept to
        // find it in the page's script.
        val access = tokens.getString("access_token", null)!!
        assertTrue(tokens.getString("refresh_token", null)!!.isNotBlank())
        assertFalse(sdk.isTokenRequired())
        // actionExchangeTokenValue(true) reached HomeActivity, which hands the stored tokens to the page.
        assertTrue(host.await { RecordingWebView.scripts.any { "\"CHALO_TOKEN\"" in it && access in it } })

        click(R.id.nearbyApi, "Check Vogo Station- true")

        click(R.id.vogoStationList, "main activity vogo response:success")
        // The last success line holds the printed station list, checked by its name and stop
        // fields.
        val stations = exchangeLog().last { it.startsWith("main activity vogo response:success") }
        assertTrue(stations, "name=HSR Sector 6 Hub" in stations && "stopId=UzLXfobv" in stations)
        assertFalse(stations, "Koramangala" in stations)
    }

    @Test
    fun refusedPartnerTokenAndFarPointGiveFalse() {
        val host = AppHost()
        val sdk = sdk(host)
        // (The page's side of the refusal, actionExchangeTokenValue false, is ChaloTokenTest's.)
        assertFalse(host.call { sdk.onChaloTokenReceived("", "12.9121", "77.6446") })
        assertTrue(sdk.isTokenRequired())

        // The point 12.98, 77.75 gets false from the server's data.
        assertFalse(host.call { sdk.isVogoAvailable("12.9800", "77.7500") })
    }

    @Test
    fun stopMappingDropsStationsWithoutStopIdAndFailsWhenTheServerIsDown() {
        val host = AppHost()
        val sdk = sdk(host)
        // use closes the fleet server when the block ends, whatever the outcome.
        MockWebServer().use { fleet ->
            fleet.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody(
                """{"chalo_vogo_station_map":[
                  {"available_units":2,"distance":0.4,"name":"A","address":"a st","latitude":1.5,"longitude":2.5,"stop_id":"s1"},
                  {"available_units":1,"name":"B"}]}"""))
            // Bound to loopback on a free port. Its /api/v1/ base is pointed at after init, and
            // the next call goes there.
            fleet.start(InetAddress.getByName("127.0.0.1"), 0)
            point(server.baseUrl(), fleet.url("/api/v1/").toString())

            val result = host.call { sdk.checkVogoAvailableAtChaloStops(listOf("s1", "s2")) }
            // Station B has no stop_id, so only A survives, its JSON fields mapped in order into
            // VogoChaloStationsResponse.
            assertEquals(ChaloStationApiResult.Success(arrayListOf(
                VogoChaloStationsResponse(2, 0.4, "A", "a st", 1.5, 2.5, "s1"))), result)
            // The stop ids go out as one stop_ids parameter, joined with a comma and a space.
            assertEquals("s1, s2", fleet.takeRequest().requestUrl!!.queryParameter("stop_ids"))
        }
        // Both APIs point back at the ApiStandInServer, which is then stopped. The next call finds
        // nothing listening and returns Failure rather than throwing.
        point(server.baseUrl(), server.baseUrl())
        server.shutdown()
        assertEquals(ChaloStationApiResult.Failure, host.call { sdk.checkVogoAvailableAtChaloStops(listOf("UzLXfobv")) })
    }
}
