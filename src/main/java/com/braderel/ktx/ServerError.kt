/*
 * Wraps a parsed server error object; its string form feeds Failure.
 */
package com.braderel.ktx

data class ServerError<U>(val serverError: U) : Failure<U>(serverError.toString())
