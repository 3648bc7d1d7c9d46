/*
 * Successful response carrying the data; its error type is Nothing.
 */
package com.braderel.ktx

data class Success<T>(val data : T): NetworkResponse<T,Nothing>()
