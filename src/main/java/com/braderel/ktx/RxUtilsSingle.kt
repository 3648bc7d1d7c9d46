/*
 * Turns an RxJava Single into a NetworkResponse, either by handing each result to a callback or by
 * suspending a coroutine until one result is ready. Both forms sort a failure into the same cases.
 * An instance of the given error class, found directly or inside a CompositeException, becomes
 * ServerError. An HTTP 400 has its body parsed with Gson into that class. Other HTTP errors keep
 * the raw body text as ServerFailure, and anything else becomes CallError. The callback form also
 * reports Loading(true) and Loading(false) around the call. The reified overloads pass
 * Error::class.java to the explicit-class versions. Java callers see all functions as static
 * methods of RxUtils.
 */
@file:JvmName("RxUtils")
@file:JvmMultifileClass

package com.braderel.ktx

import com.google.gson.Gson
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.HttpException
import kotlin.coroutines.resume

/**
 * Callback form: results and errors reach exec on observeOn, while Loading events go through
 * loadingScheduler; the returned Disposable is the only handle for cancelling the request.
 */
fun <T,Error> Single<T>.executeRequest(subscribeOn : Scheduler = Schedulers.io(),
                  observeOn : Scheduler = AndroidSchedulers.mainThread(),
                  loadingScheduler : Scheduler = AndroidSchedulers.mainThread(),
                  exec : (NetworkResponse<T, Error>) -> Unit,
                  errorClazz : Class<Error>) : Disposable {
    return subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .doOnSubscribe { loadingScheduler.scheduleDirect { exec.invoke(Loading(true)) } }
            .doOnTerminate { loadingScheduler.scheduleDirect { exec.invoke(Loading(false)) } }
            .subscribe({
                exec.invoke(Success(it))
            }, { e ->
                when {
                    e == null -> exec.invoke(CallError(e))
                    e is CompositeException -> {
                        // Only the first wrapped exception of the error class is used, in the
                        // order the CompositeException lists them; if none match, the whole
                        // composite goes to CallError.
                        val apiErrorEntity = e.exceptions.firstOrNull { errorClazz.isInstance(it) }
                        if (apiErrorEntity != null) {
                            exec.invoke(ServerError(errorClazz.cast(apiErrorEntity)))
                        } else {
                            exec.invoke(CallError(e))
                        }
                    }
                    // Covers upstream code that already fails with the error type itself, so no
                    // HTTP body parsing is needed.
                    errorClazz.isInstance(e) -> {
                        exec.invoke(ServerError(errorClazz.cast(e)))
                    }
                    // Only status 400 is parsed as the error class; a parse exception or a missing
                    // error body falls back to CallError carrying the status code.
                    e is HttpException && e.code() == 400 -> {
                        e.response()?.errorBody()?.let {
                            try {
                                // Gson returns null for an empty body, which gives
                                // ServerError(null).
                                val error = Gson().fromJson(it.charStream(), errorClazz)
                                exec.invoke(ServerError(error))
                            } catch (ex: Exception) {
                                //OOPS Something went wrong
                                exec.invoke(CallError(e, e.code()))
                            }
                        } ?: kotlin.run {
                            exec.invoke(CallError(e, e.code()))
                        }
                    }
                    // Any other HTTP status, e.g. 500, keeps the body as plain text; if reading it
                    // fails or there is no body, the fixed text is used with the same code.
                    e is HttpException -> {
                        e.response()?.errorBody()?.let {
                            try {
                                val responseString = it.string()
                                exec.invoke(ServerFailure(responseString, e, e.code()))
                            } catch (ex: Exception) {
                                //OOPS Something went wrong
                                exec.invoke(ServerFailure("Something went wrong", e, e.code()))
                            }
                        } ?: kotlin.run {
                            exec.invoke(ServerFailure("Something went wrong", e, e.code()))
                        }
                    }
                    else -> {
                        // Any other throwable, such as an IOException, lands here without a status
                        // code.
                        exec.invoke(CallError(e))
                    }
                }
            })
}
/**
 * Reified overload: Error::class.java supplies the class for isInstance, cast and Gson parsing.
 */
@CheckReturnValue
inline fun <T,reified Error> Single<T>.executeRequest(subscribeOn : Scheduler = Schedulers.io(),
                                                       observeOn : Scheduler = AndroidSchedulers.mainThread(),
                                                       loadingScheduler : Scheduler = AndroidSchedulers.mainThread(),
                                                       noinline exec : (NetworkResponse<T, Error>) -> Unit) : Disposable {
    return executeRequest(subscribeOn, observeOn, loadingScheduler, exec,Error::class.java)
}

/**
 * Suspending form with the same error mapping as the callback form but no Loading events; it
 * resumes once with the mapped response.
 */
suspend fun <T,Error> Single<T>.await(subscribeOn : Scheduler = Schedulers.io(),
                     observeOn : Scheduler = AndroidSchedulers.mainThread(),
                     errorClazz: Class<Error>): NetworkResponse<T, Error> {
    return suspendCancellableCoroutine{ cont ->
        val disposable = subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribe({
                    cont.resume(Success(it))
                }, { e ->
                    when {
                        e == null -> cont.resume(CallError(e))
                        e is CompositeException -> {
                            val apiErrorEntity = e.exceptions.firstOrNull { errorClazz.isInstance(it) }
                            if (apiErrorEntity != null) {
                                cont.resume(ServerError(errorClazz.cast(apiErrorEntity)))
                            } else {
                                cont.resume(CallError(e))
                            }
                        }
                        errorClazz.isInstance(e) -> {
                            cont.resume(ServerError(errorClazz.cast(e)))
                        }
                        e is HttpException && e.code() == 400 -> {
                            e.response()?.errorBody()?.let {
                                try {
                                    val error = Gson().fromJson(it.charStream(), errorClazz)
                                    cont.resume(ServerError(error))
                                } catch (ex: Exception) {
                                    //OOPS Something went wrong
                                    cont.resume(CallError(e, e.code()))
                                }
                            } ?: kotlin.run {
                                cont.resume(CallError(e, e.code()))
                            }
                        }
                        e is HttpException -> {
                            e.response()?.errorBody()?.let {
                                try {
                                    val responseString = it.string()
                                    cont.resume( ServerFailure(responseString, e, e.code()))
                                } catch (ex: Exception) {
                                    //OOPS Something went wrong
                                    cont.resume(ServerFailure("Something went wrong", e, e.code()))
                                }
                            } ?: kotlin.run {
                                cont.resume(ServerFailure("Something went wrong", e, e.code()))
                            }
                        }
                        else -> {
                            cont.resume(CallError(e))
                        }
                    }
                })
        // Cancelling the coroutine disposes the subscription, so upstream work stops and no later
        // result is delivered.
        cont.invokeOnCancellation {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
}

/**
 * Reified overload that supplies Error::class.java to the explicit-class await.
 */
@CheckReturnValue
suspend inline fun <T, reified Error> Single<T>.await(subscribeOn : Scheduler = Schedulers.io(),
                                                      observeOn : Scheduler = AndroidSchedulers.mainThread()): NetworkResponse<T, Error> {
    return await(subscribeOn, observeOn,Error::class.java)
}
