/*
 * Turns an RxJava Observable into a NetworkResponse result, either by passing each outcome to a
 * callback or by suspending a coroutine until the first value or error arrives. Both paths sort
 * errors the same way. An error of the caller's error class, or one found inside a
 * CompositeException, becomes ServerError. An HTTP 400 body is parsed with Gson into that class,
 * and other HTTP errors become ServerFailure carrying the raw body text. Anything else becomes
 * CallError, and the reified overloads only derive the error class from the type argument before
 * delegating.
 */
@file:JvmName("RxUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException
import kotlin.coroutines.resume

fun <T : Any, Error> Observable<T>.executeRequest(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    loadingScheduler: Scheduler = AndroidSchedulers.mainThread(),
    exec: (NetworkResponse<T, Error>) -> Unit,
    errorClazz: Class<Error>): Disposable {
    // Loading(true) and Loading(false) are posted to loadingScheduler so the callback gets them on
    // that scheduler, whichever thread subscribes or terminates. doOnTerminate fires on completion
    // or error but not on dispose, so disposing early never sends Loading(false).
    return this.subscribeOn(subscribeOn).observeOn(observeOn).doOnSubscribe {
        loadingScheduler.scheduleDirect(object : Runnable {
            override fun run() {
                exec(Loading(true))
            }

        })
    }.doOnTerminate {
        loadingScheduler.scheduleDirect(object : Runnable {
            override fun run() {
                exec(Loading(false))
            }

        })
    }.subscribe({
        exec(Success(it))
    }, { e ->
        when (e) {
            is CompositeException -> {
                (e.exceptions.find { errorClazz.isInstance(it) })?.let {
                    exec(ServerError(errorClazz.cast(it)))
                } ?: exec(CallError(e))
            }
            else -> {
                when {
                    // This check runs before the HTTP checks, so an exception that is itself of
                    // the error class never reaches the status-code handling.
                    errorClazz.isInstance(e) -> exec(ServerError(errorClazz.cast(e)))

                    // A 400 response carries a body of the expected error type
                    e is HttpException && e.code() == 400 -> {
                        // A missing body or a Gson failure falls back to CallError with the status
                        // code, e.g. a 400 with malformed JSON yields CallError(e, 400).
                        e.response()?.errorBody()?.let {
                            try {
                                exec(ServerError(Gson().fromJson(it.charStream(), errorClazz)))
                            } catch (exception: Exception) {
                                exec(CallError(e, e.code()))
                            }
                        } ?: exec(CallError(e, e.code()))
                    }
                    e is HttpException -> {
                        e.response()?.errorBody()?.let {
                            try {
                                // string() reads the whole body. If there is no body or reading
                                // throws, the fixed message is used instead, e.g. a 500 yields
                                // ServerFailure("Something went wrong", e, 500).
                                exec(ServerFailure(it.string(), e, e.code()))
                            } catch (exception: Exception) {
                                exec(ServerFailure("Something went wrong", e, e.code()))
                            }
                        }
                        ?: exec(ServerFailure("Something went wrong", e, e.code()))
                    }
                    else -> exec(CallError(e))
                }
            }
        }
    })
}

@CheckReturnValue
inline fun <reified T : Any, reified Error> Observable<T>.executeRequest(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    loadingScheduler: Scheduler = AndroidSchedulers.mainThread(),
    noinline exec: (NetworkResponse<T, Error>) -> Unit): Disposable {
    // Error is reified, so Error::class.java is available here; the extra Class argument resolves
    // the call to the non-inline overload.
    return executeRequest(subscribeOn, observeOn, loadingScheduler, exec, Error::class.java)
}

@CheckReturnValue
suspend inline fun <reified T : Any, reified Error : Any> Observable<T>.await(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread()): NetworkResponse<T, Error> {
    return await(subscribeOn, observeOn, Error::class.java)
}

/**
 * Unlike executeRequest, this sends no Loading states. firstOrError means only the first item
 * resumes the coroutine, and an Observable that completes empty fails with NoSuchElementException,
 * which ends up as CallError.
 */
suspend fun <T : Any, Error : Any> Observable<T>.await(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    errorClazz: Class<Error>): NetworkResponse<T, Error> =
    suspendCancellableCoroutine { cont ->
        val disposable = this.firstOrError().subscribeOn(subscribeOn).observeOn(observeOn).subscribe({ data ->
            cont.resume(Success(data))
        }, { e ->
            when (e) {
                is CompositeException -> {
                    (e.exceptions.find { errorClazz.isInstance(it) })?.let { error ->
                        cont.resume(ServerError(errorClazz.cast(error)))
                    } ?: cont.resume(CallError(e))

                }
                else -> {
                    when {
                        // The branches and their order match executeRequest, so both entry points
                        // classify the same error identically.
                        errorClazz.isInstance(e) -> cont.resume(ServerError(errorClazz.cast(e)))
                        // A 400 response carries a body of the expected error type
                        e is HttpException && e.code() == 400 -> {
                            e.response()?.errorBody()?.let {
                                try {
                                    cont.resume(ServerError(Gson().fromJson(it.charStream(),
                                        errorClazz)))
                                } catch (exception: Exception) {
                                    cont.resume(CallError(e, e.code()))
                                }
                            }
                                ?: cont.resume(CallError(e, e.code()))
                        }
                        e is HttpException -> {
                            e.response()?.errorBody()?.let {
                                try {
                                    cont.resume(ServerFailure(it.string(), e, e.code()))
                                } catch (exception: Exception) {
                                    cont.resume(ServerFailure("Something went wrong", e, e.code()))
                                }
                            }
                            ?: cont.resume(ServerFailure("Something went wrong", e, e.code()))
                        }
                        else -> cont.resume(CallError(e))
                    }
                }
            }
        })
        // Stop the request when the coroutine is cancelled
        cont.invokeOnCancellation {
            // The request is disposed only if it is still active when the coroutine is cancelled.
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
