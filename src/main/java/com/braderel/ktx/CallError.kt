/*
 * Network result carrying a call's throwable and an optional numeric error code.
 */
package com.braderel.ktx

data class CallError(val throwable: Throwable?, val errorCode: Int? = null) :
    NetworkResponse<Nothing, Nothing>()
