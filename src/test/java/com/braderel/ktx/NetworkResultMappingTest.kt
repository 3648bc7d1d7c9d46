/*
 * Checks how the ktx network helpers turn Rx Single, Observable and Completable sources, Retrofit
 * Calls and coroutine blocks into NetworkResponse values. Rx sources go through executeRequest,
 * which reports through a callback on the main looper, and through await, which returns one value.
 * Each kind of failure is built once and pushed through all six paths by results. The paths are
 * checked to agree: a 400 JSON body becomes ServerError, an unreadable 400 becomes CallError with
 * the code, other statuses become ServerFailure with the raw body, IO errors become CallError
 * without a code, and an error of the error class becomes ServerError. A MockWebServer drives the
 * same rules for Call.await. launchWithLoading is checked to bracket its block with Loading
 * states, even when cancelled.
 */
package com.braderel.ktx

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.example.networking.ErrorResponse
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** How Rx sources, Retrofit calls and coroutines report their results as NetworkResponse. */
@RunWith(RobolectricTestRunner::class)
class NetworkResultMappingTest {
    /** The error type a server sends in a 400 body (ErrorResponse, an Exception, is not read by Gson on a JVM). */
    data class ApiError(val detail: String? = null, val code: Int? = null)

    /**
     * The trampoline scheduler runs subscribe and observe work on the calling thread, so every
     * result is produced before the looper is idled.
     */
    private val now = Schedulers.trampoline()

    /**
     * Builds the HttpException Retrofit throws for a non-2xx response, with the given status and a
     * JSON-typed body.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())))

    /** Everything executeRequest reports once the main looper has delivered it. */
    private fun <T, E> reported(run: ((NetworkResponse<T, E>) -> Unit) -> Disposable): List<NetworkResponse<T, E>> {
        val seen = mutableListOf<NetworkResponse<T, E>>()
        /**
         * The lambda handed to run is the exec callback, so each reported value is collected in
         * arrival order.
         */
        run { seen += it }
        /**
         * Values are posted to the main looper, so they appear in seen only after the looper is
         * idled.
         */
        shadowOf(Looper.getMainLooper()).idle()
        return seen
    }

    /** The result of executeRequest (between Loading(true) and Loading(false)) and of await, for each kind of source failing with [error]. */
    private fun <E : Any> results(errorClazz: Class<E>, error: () -> Throwable): List<NetworkResponse<*, E>> =
        listOf(
            reported<String, E> { Single.error<String>(error()).executeRequest(now, exec = it, errorClazz = errorClazz) },
            reported<String, E> { Observable.error<String>(error()).executeRequest(now, exec = it, errorClazz = errorClazz) },
            reported<Nothing?, E> { Completable.error(error()).executeRequest(now, exec = it, errorClazz = errorClazz) },
        ).map {
            // Loading(true) must come first and Loading(false) last, whatever the outcome.
            assertEquals(listOf(Loading(true), Loading(false)), listOf(it.first(), it.last()))
            // single throws unless exactly one result lies between the two Loading states.
            it.drop(1).dropLast(1).single()
        } + runBlocking {
            listOf(
                Single.error<String>(error()).await(now, now, errorClazz),
                Observable.error<String>(error()).await(now, now, errorClazz),
                Completable.error(error()).await(now, now, errorClazz),
            )
        }

    @Test
    fun rxSourcesMapSuccessAndEachKindOfError() {
        val apiError = ApiError::class.java
        // An Observable reports each emitted item as its own Success, between one pair of Loading
        // states.
        assertEquals(listOf(Loading(true), Success("a"), Success("b"), Loading(false)),
            reported<String, ApiError> { Observable.just("a", "b").executeRequest(now, exec = it, errorClazz = apiError) })
        assertEquals(listOf(Loading(true), Success(null), Loading(false)),
            reported<Nothing?, ApiError> { Completable.complete().executeRequest(now, exec = it, errorClazz = apiError) })
        runBlocking {
            // await takes the first item, so the Observable's "b" is never returned.
            assertEquals(Success("a"), Single.just("a").await(now, now, apiError))
            assertEquals(Success("a"), Observable.just("a", "b").await(now, now, apiError))
            // An empty Observable must end in CallError. A hang yields null after 2 s, which fails
            // the is-check instead of blocking the test.
            assertTrue(withTimeoutOrNull(2_000) { Observable.empty<String>().await(now, now, apiError) } is CallError)
            assertEquals(Success(null), Completable.complete().await(now, now, apiError))
        }

        // A 400 body is read as the error type.
        results(apiError) { http(400, """{"detail":"bad stop","code":7}""") }.forEach {
            assertEquals(ServerError(ApiError("bad stop", 7)), it)
        }
        // A 400 body that is no such JSON is a call error with the code.
        results(apiError) { http(400, "<html>") }.forEach {
            assertTrue("$it", it is CallError && it.throwable is HttpException && it.errorCode == 400)
        }
        // Any other status keeps the raw body.
        results(apiError) { http(502, "gateway down") }.forEach {
            assertTrue("$it", it is ServerFailure && it.errorBody == "gateway down" && it.errorCode == 502)
        }
        results(apiError) { IOException("reset") }.forEach {
            assertTrue("$it", it is CallError && it.throwable is IOException && it.errorCode == null)
        }
        // An error of the error type, alone or inside a CompositeException, is the server's error.
        val mapped = ErrorResponse("E2", "mapped", 409)
        (results(ErrorResponse::class.java) { CompositeException(IOException("first"), mapped) } +
            results(ErrorResponse::class.java) { mapped }).forEach {
            // The identity check proves the thrown object itself is returned, not a copy parsed
            // from it.
            assertTrue("$it", it is ServerError<*> && it.serverError === mapped)
        }
    }

    interface Api {
        @GET("ride")
        fun ride(): Call<Map<String, String>>
    }

    @Test
    fun callAwaitMapsResponsesAndFailures() {
        val web = MockWebServer()
        // MockWebServer serves the queued responses in order, one per ride call below.
        web.enqueue(MockResponse().setBody("""{"id":"r1"}"""))
        web.enqueue(MockResponse().setResponseCode(400).setBody("""{"detail":"no ride"}"""))
        web.enqueue(MockResponse().setResponseCode(400).setBody("<html>"))
        web.enqueue(MockResponse().setResponseCode(503).setBody("busy"))
        // Port 0 lets the system choose a free port.
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        // The inline callback executor delivers Call results on the calling thread instead of a
        // main-thread executor.
        val api = Retrofit.Builder().baseUrl(web.url("/")).callbackExecutor { it.run() }
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)
        runBlocking {
            assertEquals(Success(mapOf("id" to "r1")), api.ride().await<Map<String, String>, ApiError>())
            assertEquals("no ride", (api.ride().await<Map<String, String>, ApiError>() as ServerError<ApiError>).serverError.detail)
            assertTrue(api.ride().await<Map<String, String>, ApiError>() is CallError)
            assertEquals("busy", (api.ride().await<Map<String, String>, ApiError>() as ServerFailure).errorBody)
            // With the server gone the connection fails, so the fifth call must surface that
            // IOException.
            web.shutdown()
            assertTrue((api.ride().await<Map<String, String>, ApiError>() as CallError).throwable is IOException)
        }
    }

    @Test
    fun launchWithLoadingWrapsTheBlockInLoadingStates() {
        val live = MutableLiveData<NetworkResponse<String, ApiError>>()
        val seen = mutableListOf<NetworkResponse<String, ApiError>?>()
        live.observeForever { seen += it }
        // Under Robolectric, Dispatchers.Main runs on the main looper, so nothing happens until
        // the looper is idled.
        val scope = CoroutineScope(Dispatchers.Main)

        scope.launchWithLoading(live) { live.sendData(Success("done")) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Loading(true), Success("done"), Loading(false)), seen)

        seen.clear()
        // The job is cancelled during its delay, so Loading(false) must still follow Loading(true)
        // and no Success is sent.
        scope.launchWithLoading(live) { delay(60_000); live.sendData(Success("late")) }.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Loading(true), Loading(false)), seen)
    }
}
