/*
 * Sealed network result narrowing Response; CallError, Failure and Loading extend it.
 */
package com.braderel.ktx

sealed class NetworkResponse<out T, out U> : Response<T, U>()
