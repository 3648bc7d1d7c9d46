/*
 * Extension functions that subscribe a Single through executeRequest, delivering each
 * NetworkResponse with ErrorResponse as its error type. executeCompletely wraps execute and writes
 * every response into a MutableLiveData.
 */
package com.example.networking

import androidx.lifecycle.MutableLiveData
import com.braderel.ktx.NetworkResponse
import com.braderel.ktx.executeRequest
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * It sets liveData.value, which LiveData requires on the main thread. observeOn keeps its
 * main-thread default, and loading updates are also pinned to the main thread.
 */
fun <T> Single<T>.executeCompletely(
    liveData: MutableLiveData<NetworkResponse<T, ErrorResponse>>,
    subscribeOn: Scheduler = Schedulers.io()
): Disposable {
    return execute(
        subscribeOn = subscribeOn,
        exec = { liveData.value = it },
        loadingScheduler = AndroidSchedulers.mainThread()
    )
}

/**
 * Forwards to executeRequest, with ErrorResponse as the error type of every
 * NetworkResponse.
 */
fun <T> Single<T>.execute(
    subscribeOn: Scheduler = Schedulers.io(),
    observeOn: Scheduler = AndroidSchedulers.mainThread(),
    loadingScheduler: Scheduler = AndroidSchedulers.mainThread(),
    exec: (NetworkResponse<T, ErrorResponse>) -> Unit
) = executeRequest(
    subscribeOn,
    observeOn,
    loadingScheduler,
    exec,
    ErrorResponse::class.java
)
