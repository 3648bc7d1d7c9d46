/*
 * Sealed failure result with an error body string, covariant in U.
 */
package com.braderel.ktx

sealed class Failure<out U>(open val errorBody: String) : NetworkResponse<Nothing, U>()
