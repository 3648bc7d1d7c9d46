/*
 * Finishes the activity after reporting success or cancellation as its result.
 */
package com.braderel.ktx

import android.app.Activity

fun Activity.finish(success: Boolean) {
    setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
    finish()
}
