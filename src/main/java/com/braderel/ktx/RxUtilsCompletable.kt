/*
 * Runs RxJava Completable requests and turns their outcome into NetworkResponse values. Results go
 * either to a callback, which also gets loading signals, or back from a suspending coroutine. Both
 * paths subscribe on one scheduler and observe on another. Both map errors by the same rules: an
 * instance of the requested error class, found directly or inside a CompositeException, becomes
 * ServerError. A 400 body is parsed with Gson into that class, and other HTTP error bodies are
 * passed on as raw text. The reified overloads only supply Error::class.java to the explicit-class
 * versions.
 */
@file:JvmName("RxUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException
import kotlin.coroutines.resume

/**
 * Reified front end; keep the returned Disposable to be able to cancel the request.
 */
@CheckReturnValue
inline fun <reified Error : Any> Completable.executeRequest(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    loadingScheduler: Scheduler = AndroidSchedulers.mainThread(),
    noinline exec: (NetworkResponse<Nothing?, Error>) -> Unit
) = executeRequest(
    subscribeOn,
    observeOn,
    loadingScheduler,
    exec,
    Error::class.java
)

/**
 * exec may run several times per request: Loading(true), one outcome, then Loading(false).
 */
fun <Error : Any> Completable.executeRequest(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    loadingScheduler: Scheduler = AndroidSchedulers.mainThread(),
    exec: (NetworkResponse<Nothing?, Error>) -> Unit,
    errorClazz: Class<Error>
): Disposable = subscribeOn(subscribeOn).observeOn(observeOn).doOnSubscribe {
    // scheduleDirect posts the signal to loadingScheduler instead of running it on the subscribing
    // thread, so its order relative to the outcome depends on the schedulers used.
    loadingScheduler.scheduleDirect { exec.invoke(Loading(true)) }
}.doOnTerminate {
    loadingScheduler.scheduleDirect { exec.invoke(Loading(false)) }
}.subscribe({
    exec(Success(null))
}, { e ->
    e?.let {
        when (e) {
            is CompositeException -> {
                // The first nested exception of the requested class wins; if none matches, the
                // whole composite becomes a CallError with no status code.
                e.exceptions.find { errorClazz.isInstance(it) }
                    ?.let { error -> exec(ServerError(errorClazz.cast(error))) }
                    ?: exec(CallError(e))
            }
            else -> {
                when {
                    // Checked before the HTTP cases, so a throwable that is already of the error
                    // class is reported as ServerError even if it is an HttpException.
                    errorClazz.isInstance(e) -> exec(ServerError(errorClazz.cast(e)))
                    // A 400 response carries an error body of the requested error type
                    e is HttpException && e.code() == 400 -> {
                        // A missing response or body skips this block and falls through to the
                        // CallError below.
                        e.response()?.errorBody()?.let {
                            try {
                                val error = Gson().fromJson(it.charStream(), errorClazz)
                                exec(ServerError(error))
                                // Returning here stops the fall-through, which would otherwise
                                // report a second CallError for the same failure.
                                return@subscribe
                            } catch (ex: Exception) {
                                // A body that cannot be parsed is reported with its status, for
                                // example CallError(e, 400).
                                exec(CallError(e, e.code()))
                                return@subscribe
                            }
                        }
                        exec(CallError(e, e.code()))
                    }
                    // Any other status, such as 500, passes the body text through unparsed;
                    // string() reads and consumes the body.
                    e is HttpException -> {
                        e.response()?.errorBody()?.let { errorBody ->
                            try {
                                exec(
                                    ServerFailure(
                                        errorBody.string(),
                                        e,
                                        e.code()
                                    )
                                )
                                return@subscribe
                            } catch (ex: Exception) {
                                // Reading the body failed, so a fixed message is sent with the
                                // original exception and code.
                                exec(
                                    ServerFailure(
                                        "Something went wrong",
                                        e,
                                        e.code()
                                    )
                                )
                                return@subscribe
                            }
                        }
                        // Reached only when there is no response or no error body.
                        exec(ServerFailure("Something went wrong", e, e.code()))
                    }
                    else -> exec(CallError(e))
                }
            }
        }
    } ?: exec(CallError(e))
})

@CheckReturnValue
suspend inline fun <reified Error> Completable.await(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread()
): NetworkResponse<Nothing?, Error> = await(subscribeOn, observeOn, Error::class.java)

/**
 * Coroutine form of executeRequest with the same error mapping but without loading signals; each
 * branch resumes the continuation once.
 */
suspend fun <Error> Completable.await(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    errorClazz: Class<Error>
): NetworkResponse<Nothing?, Error> = suspendCancellableCoroutine { continuation ->
    val disposable = subscribeOn(subscribeOn).observeOn(observeOn).subscribe({
        // A Completable carries no value, so success is Success(null).
        continuation.resume(Success(null))
    }, { e ->
        e?.let {
            when (e) {
                is CompositeException -> {
                    // Same CompositeException rule as in executeRequest.
                    e.exceptions.find { errorClazz.isInstance(it) }
                        ?.let { error -> continuation.resume(ServerError(errorClazz.cast(error))) }
                        ?: continuation.resume(CallError(e))
                }
                else -> {
                    when {
                        errorClazz.isInstance(e) -> continuation.resume(ServerError(errorClazz.cast(e)))
                        // A 400 response carries an error body of the requested error type
                        e is HttpException && e.code() == 400 -> {
                            e.response()?.errorBody()?.let {
                                try {
                                    // Gson reads the 400 body as the requested class, as in
                                    // executeRequest.
                                    val error = Gson().fromJson(it.charStream(), errorClazz)
                                    continuation.resume(ServerError(error))
                                    // Returning prevents the fall-through resume below; resuming a
                                    // continuation twice throws IllegalStateException.
                                    return@subscribe
                                } catch (ex: Exception) {
                                    continuation.resume(CallError(e, e.code()))
                                    return@subscribe
                                }
                            }
                            continuation.resume(CallError(e, e.code()))
                        }
                        // Non-400 HTTP errors resume with the raw body text, or a fixed message if
                        // reading fails.
                        e is HttpException -> {
                            e.response()?.errorBody()?.let { errorBody ->
                                try {
                                    continuation.resume(
                                        ServerFailure(
                                            errorBody.string(),
                                            e,
                                            e.code()
                                        )
                                    )
                                    return@subscribe
                                } catch (ex: Exception) {
                                    continuation.resume(
                                        ServerFailure(
                                            "Something went wrong",
                                            e,
                                            e.code()
                                        )
                                    )
                                    return@subscribe
                                }
                            }
                            continuation.resume(
                                ServerFailure(
                                    "Something went wrong",
                                    e,
                                    e.code()
                                )
                            )
                        }
                        else -> continuation.resume(CallError(e))
                    }
                }
            }
        } ?: continuation.resume(CallError(e))
    })
    // Cancelling the coroutine disposes the subscription, so the request is dropped and no
    // callback resumes afterward.
    continuation.invokeOnCancellation {
        if (!disposable.isDisposed) disposable.dispose()
    }
}
