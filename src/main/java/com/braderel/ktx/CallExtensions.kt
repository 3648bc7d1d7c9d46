/*
 * Suspends until a Retrofit call's callback fires, then resumes with one NetworkResponse variant:
 * Success for successful statuses, ServerError or CallError for 400, ServerFailure for other
 * failure statuses and CallError for transport failures. Cancelling the waiting coroutine also
 * cancels the call.
 */
package com.braderel.ktx

import com.google.gson.Gson
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.resume

// A 400 error body is parsed into Error; any other failure status keeps the raw body text.
internal suspend inline fun <T : Any, reified Error> Call<T>.await() = suspendCancellableCoroutine<NetworkResponse<T?, Error>> { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A successful response with no body resumes Success(null), which is why the result is
            // typed T?.
            if (response.isSuccessful) continuation.resume(Success(response.body()))
            else {
                if (response.code() == 400) {
                    val body = response.errorBody()?.charStream()?.use { it.readText() }
                    if (body != null) {
                        try {
                            // Error is reified so Gson gets its runtime class here; malformed JSON
                            // ends up in CallError.
                            val error = Gson().fromJson(body, Error::class.java)
                            continuation.resume(ServerError(error))
                        } catch (ex: Exception) {
                            continuation.resume(CallError(ex))
                        }
                    } else continuation.resume(CallError(HttpException(response)))
                } else {
                    val body = response.errorBody()?.charStream()?.use { it.readText() }
                    // The fallback text is used only when the error body is absent.
                    continuation.resume(ServerFailure(body ?: "Something went wrong", HttpException(response)))
                }
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            continuation.resume(CallError(t))
        }
    })
    continuation.invokeOnCancellation { cancel() }
}
