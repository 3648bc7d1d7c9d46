/*
 * Receives the final result of the app's ordered push broadcast and passes the notification extras
 * and the tap PendingIntent on to DefaultPushService to be shown.
 */
package com.notification.services

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

internal class DefaultPushReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "DefaultPushReceiver"
        private const val EXTRA_PENDING_INTENT = "pending-intent"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val pendingIntent = intent?.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
        Log.d(TAG,"default receiver activated with pendingIntent = $pendingIntent")
        // Any earlier receiver in the ordered broadcast can stop the notification by setting the
        // result code to RESULT_CANCELED; a missing context or PendingIntent also stops it.
        if (resultCode != Activity.RESULT_CANCELED
            && context != null
            && pendingIntent != null
        ) {
            DefaultPushService.startService(context, intent?.extras,pendingIntent)
        }
    }
}
