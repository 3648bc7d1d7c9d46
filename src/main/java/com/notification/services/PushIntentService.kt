/*
 * Takes push data or a ready-made NotificationEvent and sends it, as an ordered broadcast within
 * the app, to any receivers for NOTIFICATION_BROADCAST. DefaultPushReceiver is the final result
 * receiver. Both startService overloads put an intent on the JobIntentService queue. onHandleWork
 * then takes an event from the extras, or builds one from raw string fields through getEvent.
 * sendNotification broadcasts the event with the tap PendingIntent, and unless a receiver cancels
 * the result, the final receiver hands it to DefaultPushService.
 */
package com.notification.services

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.JobIntentService
import com.notification.DismissNotificationEvent
import com.notification.KycUpdateEvent
import com.notification.NotificationConstants
import com.notification.NotificationEvent
import com.notification.OfferEvent
import com.notification.OtherEvent
import com.notification.PaymentStatusEvent
import com.notification.RideUpdateEvent
import com.notification.models.Notification
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class PushIntentService : JobIntentService(), CoroutineScope {

    companion object {
        private const val TAG = "PushIntentService"

        /**
         * Every enqueueWork call for this class uses this job id, which differs from
         * DefaultPushService's.
         */
        private const val PUSH_SERVICE_JOB_ID = 9711
        private const val EXTRA_PENDING_INTENT = "pending-intent"


        /**
         * Used for raw push data. The bundle's string fields are parsed in onHandleWork.
         */
        fun startService(context: Context, bundle: Bundle, pendingIntent:PendingIntent) {
            val intent = Intent(context, PushIntentService::class.java)
            intent.putExtras(bundle)
            intent.putExtra(EXTRA_PENDING_INTENT,pendingIntent)
            Log.d(TAG,"startService: pendingIntent = $pendingIntent")
            enqueueWork(context, PushIntentService::class.java, PUSH_SERVICE_JOB_ID, intent)
        }

        /**
         * Used for an event built in the app. The tap action is an immutable PendingIntent for the
         * app's launch activity, with request code 0. If the package has no launch intent, no
         * PendingIntent is added and onHandleWork drops the event.
         */
        fun startService(context: Context, notificationEvent: NotificationEvent) {
            val intent = Intent(context, PushIntentService::class.java)
            intent.putExtra(NotificationConstants.ARG_NOTIFICATION_EXTRA, notificationEvent)
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                intent.putExtra(EXTRA_PENDING_INTENT, PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE))
            }
            enqueueWork(context, PushIntentService::class.java, PUSH_SERVICE_JOB_ID, intent)
        }
    }

    private val job: CompletableJob = Job()

    /**
     * Coroutines launched in this scope run on the IO dispatcher under the one job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Built when the service is created on the main thread, so the result receiver of the ordered
     * broadcast is called on the main looper.
     */
    val handler = Handler(Looper.myLooper()!!) {
        throw IllegalArgumentException("Push not handled: $it")
    }

    private val defaultReceiver = DefaultPushReceiver()

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * extras is filled in and used twice: copied into the broadcast intent and passed as the
     * initial result extras. The broadcast is limited to this package and starts with RESULT_OK.
     * defaultReceiver then sees the final result code after every ordered receiver has run.
     */
    private fun sendNotification(
        notificationEvent: NotificationEvent,
        extras: Bundle = Bundle(),
        pendingIntent: PendingIntent
    ) {
        Log.d(TAG,"sendNotification: pendingIntent = $pendingIntent")
        extras.putParcelable(NotificationConstants.ARG_NOTIFICATION_EXTRA, notificationEvent)
        sendOrderedBroadcast(
            Intent(NotificationConstants.NOTIFICATION_BROADCAST).apply {
                setPackage(packageName)
                putExtras(extras)
                putExtra(EXTRA_PENDING_INTENT,pendingIntent)
            },
            null,
            defaultReceiver,
            handler,
            Activity.RESULT_OK,
            null,
            extras
        )
    }

    /**
     * Each Type maps to exactly one event class. BIKE and RIDE both give a ride update with no
     * second value, and OTHERS and APP_UPDATE both give OtherEvent.
     */
    private fun getEvent(notification: Notification): NotificationEvent {
        Log.d(TAG,"getEvent: notificationData = $notification")
        return when (notification.type) {
            Notification.Type.BIKE, Notification.Type.RIDE -> RideUpdateEvent(notification, null)
            Notification.Type.PAYMENT -> PaymentStatusEvent(notification)
            Notification.Type.KYC -> KycUpdateEvent(notification)
            Notification.Type.OFFER -> OfferEvent(notification)
            Notification.Type.DISMISS -> DismissNotificationEvent(notification)
            Notification.Type.OTHERS, Notification.Type.APP_UPDATE -> OtherEvent(notification)
        }
    }

    override fun onStopCurrentWork() = false

    /**
     * Work without extras or without a PendingIntent ends here without a broadcast.
     */
    override fun onHandleWork(intent: Intent) {
        val extras = intent.extras
        val pendingIntent = intent.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)
        Log.d(TAG,"onHandleWork of PushIntentService with pendingIntent = $pendingIntent")
        if (extras != null) {

            // An event already in the extras is used as it is. Otherwise every field is read as a
            // string. An unknown or missing type becomes OTHERS, and silent and sticky are true
            // only for the text "true" in any case. A missing id becomes 0, and a missing min or
            // max version becomes 236, so such a push passes DefaultPushService's version check.
            // Non-numeric id or version strings make toInt throw.
            val notificationEvent =
                extras.getParcelable<NotificationEvent>(NotificationConstants.ARG_NOTIFICATION_EXTRA) ?:
                        getEvent(
                            Notification(
                                title = extras.getString(NotificationConstants.TITLE, null),
                                body = extras.getString(NotificationConstants.NOTIFICATION_BODY, null),
                                type = Notification.Type.fromKey(extras.getString(NotificationConstants.TYPE, null))
                                    ?: Notification.Type.OTHERS,
                                imageUri = extras.getString(NotificationConstants.IMAGE_URI, null),
                                silent = extras.getString(NotificationConstants.SILENT, null)?.toBoolean()
                                    ?: false,
                                deepLink = extras.getString(NotificationConstants.DEEP_LINK, null),
                                description = extras.getString(NotificationConstants.DESCRIPTION, null),
                                notificationId = extras.getString(NotificationConstants.NOTIFICATION_ID, null)
                                    ?.toInt() ?: 0,
                                sticky = extras.getString(NotificationConstants.STICKY, null)?.toBoolean()
                                    ?: false,
                                minVersion = extras.getString(NotificationConstants.MIN_SUPPORTED_VERSION, null)
                                    ?.toInt() ?: 236,
                                maxVersion = extras.getString(NotificationConstants.MAX_SUPPORTED_VERSION, null)
                                    ?.toInt() ?: 236,
                                uniqueId = extras.getString(
                                    NotificationConstants.NOTIFICATION_UNIQUE_ID,
                                    null
                                )
                            )
                        )

            // Only the default Bundle is passed to sendNotification, so the broadcast carries the
            // event and the PendingIntent, not the raw push fields.
            if (notificationEvent != null && pendingIntent!=null) {
                sendNotification(notificationEvent, pendingIntent = pendingIntent)
            }
        }
    }
}
