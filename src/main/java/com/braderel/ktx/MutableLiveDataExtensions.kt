/*
 * Assigns LiveData values on the main dispatcher, as setValue requires, from any coroutine.
 */
package com.braderel.ktx

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T : Any> MutableLiveData<T>.sendData(data: T?) {
    withContext(Dispatchers.Main) {
        value = data
    }
}
