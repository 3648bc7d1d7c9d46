/*
 * Shares one Executor that runs each command on the Android main thread. A command already on that
 * thread runs inline, and any other is posted to the main looper.
 */
package com.example.networking.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ExecutorUtils {

    private val uiExecutor = Executor { command ->
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run()
        } else {
            // A posted command runs only after the messages already queued on the main thread.
            Handler(Looper.getMainLooper()).post(command)
        }
    }

    fun uiExecutor() = uiExecutor
}
