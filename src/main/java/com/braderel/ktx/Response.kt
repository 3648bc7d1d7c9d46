/*
 * Root sealed result type, covariant in both type parameters T and U.
 */
package com.braderel.ktx

sealed class Response<out T, out U>
