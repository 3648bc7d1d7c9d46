/*
 * Maps network failures to app-level errors. HTTP failures that carry an error body become
 * ErrorResponse objects chosen by status code. Any other throwable is returned unchanged, after a
 * short toast when the host could not be resolved. handleErrorAndThrow only throws whatever
 * getErrorFromThrowable returns.
 */
package com.example.networking.errorHandlers

import android.content.Context
import com.example.networking.ErrorResponse
import com.example.networking.ViewUtil
import com.google.gson.Gson
import java.net.UnknownHostException
import retrofit2.HttpException

class ErrorHandlerImpl(private val context: Context, private val gson: Gson) : ErrorHandler {
  @Throws(Exception::class)
  override fun handleErrorAndThrow(throwable: Throwable) {
    throw getErrorFromThrowable(throwable)
  }

  override fun getErrorFromThrowable(throwable: Throwable): Throwable {
    if (throwable is HttpException) {
      val exceptionResponse = throwable.response()
      // A null response skips the status mapping and falls through to the generic handling below.
      if (null != exceptionResponse) {
        // Without an error body the original exception is passed on unchanged
        exceptionResponse.errorBody() ?: return throwable
        // The error body's contents are never parsed; only the status code picks the result. For
        // example, a 404 gives err_unknown, "Error Unknown" and code 404.
        return when (throwable.code()) {
          400 -> {
            return ErrorResponse(ERR_UNKNOWN, "Error 400", 400)
          }

          401 -> {
            return ErrorResponse(
              ERR_UNAUTHORIZED,
              "User is not authenticated",
              throwable.code()
            )
          }

          403 -> {
            return ErrorResponse(
              ERR_FORBIDDEN,
              "Access Forbidden",
              throwable.code()
            )
          }

          else -> {
            return ErrorResponse(ERR_UNKNOWN, "Error Unknown", throwable.code())
          }
        }
      }
    }
    if (throwable is UnknownHostException) {
      ViewUtil.showShortToast(context, "Please check your internet connection")
    }
    return throwable
  }

  companion object {
    private val TAG = ErrorHandlerImpl::class.java.simpleName
    private const val ERR_UNAUTHORIZED = "err_unauthorized"
    private const val ERR_FORBIDDEN = "err_forbidden"
    private const val ERR_UNKNOWN = "err_unknown"
  }
}
