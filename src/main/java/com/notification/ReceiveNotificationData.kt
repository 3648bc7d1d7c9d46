/*
 * A singleton entry point for incoming push data and new FCM tokens. Push extras and their
 * PendingIntent go unchanged to PushIntentService.startService. A token causes a fresh
 * NetworkClass to be built and its registerFcmToken to be called with the same version data. The
 * object keeps no state between calls beyond its log tag.
 */
package com.notification

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.example.networking.NetworkClass
import com.notification.services.PushIntentService

object ReceiveNotificationData {
    private const val TAG = "ReceiveNotificationData"

    /**
     * This runs once, on first access to the object, because Kotlin initializes an object lazily.
     */
    init {
        Log.d(TAG, "Singelton class initialized!... ")
    }

    fun receiveNotificationData(
        context: Context,
        extras: Bundle,
        pendingIntent: PendingIntent
    ) {
        Log.d(TAG, "receiveNotificationData: extras = $extras")
        PushIntentService.startService(
            context = context,
            bundle = extras,
            pendingIntent = pendingIntent
        )
    }

    fun receiveFCMToken(
        context: Context,
        token: String,
        versionName: String,
        versionCode: Int
    ) {
        // Logs only that a token arrived, not the token itself.
        Log.d(TAG, "receiveFCMToken: token received")

        // A new NetworkClass is built on every call, with the same version data that is also
        // passed to registerFcmToken.
        val networkClass = NetworkClass(
            context,
            versionName,
            versionCode
        )

        networkClass.registerFcmToken(
            context,
            token,
            versionName,
            versionCode
        )
    }
}
