/*
 * Contract for turning a raw Throwable into the error callers see.
 */
package com.example.networking.errorHandlers

interface ErrorHandler {
  @Throws(Exception::class)
  fun handleErrorAndThrow(throwable: Throwable)
  fun getErrorFromThrowable(throwable: Throwable): Throwable
}
