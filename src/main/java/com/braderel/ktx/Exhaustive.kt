@file:JvmName("ResponseKt")

package com.braderel.ktx

/**
 * Ensure that the when statement uses all possible cases (exhaustive)
 */
val <T> T.exhaustive: T
    get() = this
