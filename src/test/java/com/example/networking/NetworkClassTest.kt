/*
 * Drives NetworkClass and UserService against local HTTP servers and checks which JwtResponse each
 * call reports and which headers its requests carry. point() routes both client URL settings to
 * one server through system properties before a client is built, and clearSettings() removes them
 * after every test. Token state lives in the "tokens" SharedPreferences, which the client reads
 * and updates and which the tests rewrite between calls to steer the refresh path. outcome() turns
 * each callback-style call into a plain return value by waiting on the host's looper. Within a
 * test the steps build on each other, so their order matters.
 */
package com.example.networking

import android.content.Context
import android.net.ConnectivityManager
import com.braderel.ktx.CallError
import com.braderel.ktx.Loading
import com.braderel.ktx.NetworkResponse
import com.braderel.ktx.ServerError
import com.braderel.ktx.executeRequest
import com.example.networking.NetworkClass.Companion.JwtResponse
import com.example.networking.utils.NoInternetException
import com.example.standin.ApiStandInServer
import `in`.braderel.lite.host.AppHost
import io.reactivex.exceptions.CompositeException
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** NetworkClass and the clients behind it. */
@RunWith(RobolectricTestRunner::class)
class NetworkClassTest {
    /**
     * A fresh AppHost per test; its application supplies the context that NetworkClass and
     * UserService are built with.
     */
    private val host = AppHost()
    /**
     * The same preferences file the client keeps its tokens in, as the reads of access_token after
     * each call show.
     */
    private val tokens = host.app.getSharedPreferences("tokens", Context.MODE_PRIVATE)

    /**
     * Consumer and fleet URLs both point at one server, so every client inside NetworkClass sends
     * its requests there.
     */
    private fun point(url: String) {
        System.setProperty(UserClient.CONSUMER_URL_SETTING, url)
        System.setProperty(UserClient.FLEET_URL_SETTING, url)
    }

    /**
     * Clearing both properties keeps one test's server URL from reaching the next test in the same
     * JVM.
     */
    @After
    fun clearSettings() {
        System.clearProperty(UserClient.CONSUMER_URL_SETTING)
        System.clearProperty(UserClient.FLEET_URL_SETTING)
    }

    /** Starts [call] with a callback and waits on the main looper for the JwtResponse it reports. */
    private fun outcome(call: ((Any?, JwtResponse) -> Unit) -> Unit): JwtResponse {
        // result stays null until the callback fires; if it fires more than once, the last value
        // wins.
        var result: JwtResponse? = null
        call { _, response -> result = response }
        // Fails the test if no callback arrives within the wait limit, so the !! below never meets
        // null.
        assertTrue(host.await(20_000) { result != null })
        return result!!
    }

    /**
     * The refresh token defaults to the stored one, so setTokens("x") swaps only the access token;
     * commit() writes synchronously, so the next call already sees the change.
     */
    private fun setTokens(access: String, refresh: String? = tokens.getString("refresh_token", null)) =
        tokens.edit().putString("access_token", access).putString("refresh_token", refresh).commit()

    @Test
    fun fetchRideDataRefreshesOn401AndAsksForThePartnerTokenWhenRefreshFails() {
        // The server is shut down in finally, so a failed assertion still frees it.
        val server = ApiStandInServer.start()
        try {
            point(server.baseUrl())
            // The same two values come back as the X-App-VersionName and X-App-Version headers in
            // the header test.
            val net = NetworkClass(host.app, "4.24.42", 249)
            // No tokens at all: nothing to refresh with.
            assertEquals(JwtResponse.CHALO_TOKEN, outcome { net.fetchRideData(it) })

            // This call reports through a one-argument callback; the lambda adapts it to outcome's
            // two-argument shape by passing null first.
            assertEquals(JwtResponse.GENERATE_TOKEN_SUCCESS, outcome { cb -> net.generateTokensUsingChaloToken("rider", "12.9", "77.6") { cb(null, it) } })
            // Kept so that the now-expired token can be stored again later.
            val first = tokens.getString("access_token", null)!!
            assertEquals(JwtResponse.FETCH_RIDE_DATA_SUCCESS, outcome { net.fetchRideData(it) })

            // Without an access token the refresh token buys new ones; the first access token expires.
            setTokens("")
            // RETRY is what a successful refresh reports in place of ride data; a fetch made after
            // it succeeds.
            assertEquals(JwtResponse.RETRY, outcome { net.fetchRideData(it) })
            // The expired token is refused with 401, which refreshes again.
            setTokens(first)
            assertEquals(JwtResponse.RETRY, outcome { net.fetchRideData(it) })
            // The 401 path replaced the stored access token with a new one.
            assertNotEquals(first, tokens.getString("access_token", null))
            assertEquals(JwtResponse.FETCH_RIDE_DATA_SUCCESS, outcome { net.fetchRideData(it) })

            // Any other refusal of the fetch does not refresh.
            setTokens("unknown")
            assertEquals(JwtResponse.FETCH_RIDE_DATA_FAILURE, outcome { net.fetchRideData(it) })
            // A refresh token the server refuses (403) asks for the partner token.
            setTokens("", "unknown")
            // Same result as at the start with no tokens, so a refused refresh and a missing one
            // end alike.
            assertEquals(JwtResponse.CHALO_TOKEN, outcome { net.fetchRideData(it) })
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun authenticatorHeadersOnlyOnTheAuthenticatedClientAndNoRequestLeavesOffline() {
        MockWebServer().use { web ->
            web.dispatcher = object : Dispatcher() {
                // Every request gets a 200 with "{}" as its body, so the three clients differ only
                // in the headers they send.
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
            }
            // Port 0 lets the system pick a free loopback port.
            web.start(InetAddress.getByName("127.0.0.1"), 0)
            point(web.url("/api/v1/").toString())
            // The vendor name stored here is sent as X-App-Base-Name by the authenticated client.
            tokens.edit().putString("KEY_VENDOR_NAME", "base_vogo_android").commit()
            setTokens("tok-1")
            val net = NetworkClass(host.app, "4.24.42", 249)

            assertEquals(JwtResponse.FETCH_RIDE_DATA_SUCCESS, outcome { net.fetchRideData(it) })
            // takeRequest() returns requests in arrival order, so each take matches the call just
            // made.
            val authenticated = web.takeRequest()
            assertEquals("Bearer tok-1", authenticated.getHeader("Authorization"))
            assertEquals("consumer-android", authenticated.getHeader("X-App-Client"))
            assertEquals("249", authenticated.getHeader("X-App-Version"))
            assertEquals("4.24.42", authenticated.getHeader("X-App-VersionName"))
            assertEquals("base_vogo_android", authenticated.getHeader("X-App-Base-Name"))

            // With an empty JSON body, the availability check reports VOGO_AVAILABLE_SUCCESS_FALSE
            // instead of a failure.
            assertEquals(JwtResponse.VOGO_AVAILABLE_SUCCESS_FALSE, outcome { net.checkVogoAvailable("12.9", "77.6", it) })
            val consumer = web.takeRequest()
            assertEquals("Bearer tok-1", consumer.getHeader("Authorization"))
            assertNull(consumer.getHeader("X-App-Client"))

            assertEquals(JwtResponse.API_SUCCESS, outcome { net.getVogoAvailableAtChaloStops("s1", it) })
            val fleet = web.takeRequest()
            assertNull(fleet.getHeader("Authorization"))
            assertNull(fleet.getHeader("X-App-Client"))

            @Suppress("DEPRECATION")
            shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            assertEquals(JwtResponse.FETCH_RIDE_DATA_FAILURE, outcome { net.fetchRideData(it) })
            assertEquals(JwtResponse.API_FAILURE, outcome { net.checkVogoAvailable("12.9", "77.6", it) })
            assertEquals(JwtResponse.API_FAILURE, outcome { net.getVogoAvailableAtChaloStops("s1", it) })
            // Only the three online calls reached the server; none of the three offline calls sent
            // a request.
            assertEquals(3, web.requestCount)
        }
    }

    @Test
    fun httpErrorsBecomeErrorResponsesAndOfflineACallError() {
        MockWebServer().use { web ->
            web.enqueue(MockResponse().setResponseCode(400).setBody("""{"detail":"x"}"""))
            web.enqueue(MockResponse().setResponseCode(500).setBody("oops"))
            web.start(InetAddress.getByName("127.0.0.1"), 0)
            point(web.url("/api/v1/").toString())
            // UserService is built directly with an Authenticator, without NetworkClass, so the
            // raw NetworkResponse can be checked.
            val service = UserService(host.app, Authenticator(host.app, "4.24.42", 249))
            fun result(): NetworkResponse<*, ErrorResponse> {
                val seen = mutableListOf<NetworkResponse<*, ErrorResponse>>()
                // Loading emissions are skipped; seen.single() then fails if more than one final
                // result arrives.
                service.checkVogoAvailableAtChaloStops("s1").executeRequest(exec = { if (it !is Loading) seen += it }, errorClazz = ErrorResponse::class.java)
                assertTrue(host.await(20_000) { seen.isNotEmpty() })
                return seen.single()
            }

            val badRequest = (result() as ServerError<ErrorResponse>).serverError
            assertEquals(400, badRequest.serverCode)
            // The body's "detail" value is not used: the 400 maps to "Error 400".
            assertEquals("Error 400", badRequest.detail)
            val serverDown = (result() as ServerError<ErrorResponse>).serverError
            assertEquals(500, serverDown.serverCode)
            // A body that is not JSON gives the err_unknown code alongside the real status.
            assertEquals("err_unknown", serverDown.errorCode)

            @Suppress("DEPRECATION")
            shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            // Offline, the call fails before any request goes out, with a CompositeException that
            // wraps exactly one NoInternetException.
            val offline = (result() as CallError).throwable as CompositeException
            assertTrue(offline.exceptions.single() is NoInternetException)
        }
    }
}
