/*
 * Launches a block and brackets it with Loading(true) and Loading(false) posts to the given
 * LiveData.
 */
package com.braderel.ktx

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal fun <T : Any,Error> CoroutineScope.launchWithLoading(
    liveData: MutableLiveData<NetworkResponse<T,Error>>,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // Loading(true) is posted from a separate coroutine, so its order relative to the block's own
    // updates is not guaranteed.
    launch {
        liveData.sendData(Loading(true))
    }
    val job = launch(context, start, block)
    // Fires on success, failure or cancellation, so the loading flag is cleared in every case.
    job.invokeOnCompletion {
        // Outside this scope's job, which a failing block cancels.
        launch(NonCancellable) {
            liveData.sendData(Loading(false))
        }
    }
    return job
}
