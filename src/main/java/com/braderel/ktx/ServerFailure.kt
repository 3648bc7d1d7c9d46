/*
 * Failure holding raw error text plus optional throwable and HTTP code.
 */
package com.braderel.ktx

data class ServerFailure(override val errorBody:String,val throwable: Throwable? = null,val errorCode: Int? = null) : Failure<Nothing>(errorBody)
