/*
 * Network result marking a loading state, true unless given otherwise.
 */
package com.braderel.ktx

data class Loading(val loading: Boolean = true) :
    NetworkResponse<Nothing, Nothing>()
