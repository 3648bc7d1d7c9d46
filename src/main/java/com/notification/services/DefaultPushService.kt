/*
 * Turns a queued NotificationEvent into a system notification, a cancellation, or a local
 * broadcast. The work item arrives through startService and is handled on a JobIntentService
 * worker thread in onHandleWork. On Android O and later, onHandleWork first makes sure the
 * channels exist. A dismiss event cancels the notification by id. A ride update is broadcast
 * inside the process and then shown like any other event. Whether anything is shown depends on the
 * channel, silent and version checks. The companion builders then pick a Bluetooth or default
 * layout and take the caller's PendingIntent as the tap action.
 */
package com.notification.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.notification.BluetoothNotificationEvent
import com.notification.DismissNotificationEvent
import com.notification.NotificationConstants
import com.notification.NotificationEvent
import com.notification.R
import com.notification.RideUpdateEvent
import com.notification.models.Notification

internal class DefaultPushService : JobIntentService() {

    companion object {
        private const val TAG = "DefaultPushService"

        /**
         * enqueueWork needs the same job id for every call on this class, and PushIntentService
         * uses a different one.
         */
        private const val JOB_ID = 9043
        private const val EXTRA_PENDING_INTENT = "pending-intent"
        const val NOTIFICATION_DATA = "notification-data"
        const val ACTION_NOTIFICATION_DATA = "action-notification-data"

        /**
         * Blocks on thumbnail.get() until Glide has loaded the image and center-cropped it to
         * width by height (500 by 500 from onHandleWork). It must therefore run off the main
         * thread. Any exception gives null, and the notification then falls back to the big-text
         * style.
         */
        fun getImage(context: Context, url: String, width: Int, height: Int): Bitmap? {
            return try {
                val thumbnail: FutureTarget<Bitmap> = Glide.with(context)
                    .asBitmap()
                    .centerCrop()
                    .load(url)
                    .submit(width, height)
                thumbnail.get()
            } catch (e: Exception) {
                Log.d(TAG, "getImage: exception = $e")
                null
            }
        }

        @JvmStatic
        fun getNotification(
            context: Context,
            notification: Notification,
            image: Bitmap? = null,
            showActionButtons: Boolean = false,
            isPushNotification: Boolean = false,
            pendingIntent: PendingIntent
        ): NotificationCompat.Builder {
            // channelName!! throws when the type has no channel name; onHandleWork calls this only
            // after checking that the name is not blank.
            Log.d(TAG, "getNotification: channelName = ${notification.type.channelName!!}")
            val builder = NotificationCompat.Builder(context, notification.type.channelName!!)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)

            val bigPictureStyle = NotificationCompat.BigPictureStyle()
                .setBigContentTitle(notification.title)
                .setSummaryText(notification.body)
            // builder.setStyle returns the builder, never null, so the elvis branch runs only when
            // image is null. With an image the style is a big picture, with the title and the body
            // as summary; without one it is big text.
            image?.let { builder.setStyle(bigPictureStyle.bigPicture(it)) }
                ?: builder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .setSummaryText(notification.body)
                        .setBigContentTitle(notification.title)
                )

            // A sticky notification becomes ongoing, so the user cannot swipe it away; autoCancel
            // still removes it when tapped.
            builder.setOngoing(notification.sticky)
                .setWhen(0L)
                .setSmallIcon(R.drawable.ic_notification)
                .setLocalOnly(true)
            notification.color?.also {
                builder.setColor(it)
            }

            if (notification.indefinite)
                // The bar is indeterminate, so the max of 100 and the progress of 0 only satisfy
                // the signature.
                builder.setProgress(100, 0, true)

            if (notification.notifyOnce) {
                // When the same notificationId is posted again, the update changes the
                // notification without a new sound or vibration.
                builder.setOnlyAlertOnce(true)
            }

            // The delete intent fires when the user dismisses the notification. The caller's
            // PendingIntent fires on tap.
            notification.deleteIntent?.also { builder.setDeleteIntent(it) }
            builder.setContentIntent(pendingIntent)
            return builder
        }

        @JvmStatic
        fun getBluetoothNotification(
            context: Context,
            notification: Notification,
            showActionButtons: Boolean,
            pendingIntent: PendingIntent
        ): NotificationCompat.Builder {
            // Unlike getNotification, this sets no title, text or image. It shows a chronometer
            // and uses the decorated custom-view style.
            val builder = NotificationCompat.Builder(context, notification.type.channelName!!)
                .setAutoCancel(true)
                .setOngoing(notification.sticky)
                .setWhen(0L)
                .setUsesChronometer(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setLocalOnly(true)

            notification.color?.also {
                builder.setColor(it)
            }

            if (notification.notifyOnce) {
                builder.setOnlyAlertOnce(true)
            }

            notification.deleteIntent?.also { builder.setDeleteIntent(it) }
            builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
            builder.setContentIntent(pendingIntent)
            return builder
        }

        @JvmStatic
        fun startService(context: Context, extras: Bundle?, pendingIntent: PendingIntent) {
            val intent = Intent(context, DefaultPushService::class.java)
            if (extras != null) {
                intent.apply {
                    putExtras(extras)
                    putExtra(EXTRA_PENDING_INTENT,pendingIntent)
                }
            }
            enqueueWork(context, DefaultPushService::class.java, JOB_ID, intent)
        }
    }

    /**
     * Resolved on first use, once the service has a context. getSystemService may return null, so
     * every use goes through ?.
     */
    private val mNotificationManager by lazy {
        ContextCompat.getSystemService(this, NotificationManager::class.java)
    }

    /**
     * Returning false means that, if the system stops the job, this and any remaining queued work
     * are dropped, not rescheduled.
     */
    override fun onStopCurrentWork() = false

    override fun onHandleWork(intent: Intent) {

        val pendingIntent = intent.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
        Log.d(TAG,"onHandleWork of DefaultPushService with pendingIntent = $pendingIntent")
        val notificationEvent = intent.getParcelableExtra<NotificationEvent>(NotificationConstants.ARG_NOTIFICATION_EXTRA)

        if (notificationEvent != null) {

            Log.d(TAG,"onHandleWork: notificationEvent = $notificationEvent")

            // Runs on every work item before any notify call, so the channel named by the builder
            // exists when the notification is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager?.let { notificationManager ->
                    createNotificationChannels(
                        notificationManager
                    )
                }
            }

            if (notificationEvent is DismissNotificationEvent) {
                // A dismiss event only cancels the notification with the same id and never posts
                // one.
                mNotificationManager?.cancel(notificationEvent.notification.notificationId)
            } else {
                // A ride update is sent to in-process listeners and then still goes through the
                // display checks below.
                if (notificationEvent is RideUpdateEvent) {
                    val lbm = LocalBroadcastManager.getInstance(applicationContext)
                    sendDataToSDK(lbm, notificationEvent.notification)
                }

                val notification = notificationEvent.notification
                // Shown only with a channel, when not silent and when version 236 lies in the supported range
                val validNotification =
                    !notification.type.channelName.isNullOrBlank() &&
                            notification.silent != true &&
                            236 >= notification.minVersion &&
                            236 <= notification.maxVersion

                if (validNotification) {

                    // The image is fetched before the layout is chosen, so the Bluetooth branch
                    // also waits for it even though it does not use it.
                    val image =
                        notification.imageUri?.let { getImage(this@DefaultPushService, it, 500, 500) }

                    when {
                        // A Bluetooth event uses the Bluetooth layout only when it has a booking;
                        // without one it falls to the default layout.
                        notificationEvent is BluetoothNotificationEvent &&
                                notificationEvent.booking != null -> {
                                    // Without a PendingIntent nothing is posted, because both
                                    // builders need one as the tap action.
                                    if (pendingIntent != null) {
                                        val bluetoothNotification =
                                            getBluetoothNotification(
                                                this@DefaultPushService,
                                                notification,
                                                true,
                                                pendingIntent
                                            )
                                        mNotificationManager?.notify(
                                            notification.notificationId,
                                            bluetoothNotification.build()
                                        )
                                    }
                        }
                        else -> {

                            Log.d(TAG,"onHandleWork: IN ELSE case calling getNotification func notifiEvent = $notificationEvent notfId = ${notification.notificationId}")
                            if (pendingIntent != null) {
                                val defaultNotification =
                                    getNotification(
                                        this@DefaultPushService,
                                        notification,
                                        image,
                                        true,
                                        isPushNotification = true,
                                        pendingIntent
                                    )
                                mNotificationManager?.notify(
                                    notification.notificationId,
                                    defaultNotification.build()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only inside this process, to receivers registered for
     * ACTION_NOTIFICATION_DATA, which read the Notification under NOTIFICATION_DATA.
     */
    private fun sendDataToSDK(
        localBroadcastManager: LocalBroadcastManager,
        notification: Notification
    ) {
        val intent = Intent(ACTION_NOTIFICATION_DATA)
            .putExtra(NOTIFICATION_DATA, notification)
        localBroadcastManager.sendBroadcast(intent)
        Log.d(TAG,"sendDataToSDK: Broadcasted data to HomeActivity $notification")
    }

    private fun createNotificationChannels(notificationManager: NotificationManager) {
        // Makes one channel per distinct non-blank channel name, and uses that name as both
        // channel id and visible name. If two types share a name, only the first in values() order
        // sets the importance, which comes from its getPriority().
        val notificationChannels = Notification.Type.values()
            .filter { !it.channelName.isNullOrBlank() }
            .distinctBy { it.channelName }
            .map { type ->
                NotificationChannel(
                    type.channelName,
                    type.channelName,
                    type.getPriority()
                ).apply {
                    setShowBadge(true)
                    enableVibration(false)
                    lightColor = Color.YELLOW
                }
            }

        notificationManager.createNotificationChannels(notificationChannels)
    }
}
