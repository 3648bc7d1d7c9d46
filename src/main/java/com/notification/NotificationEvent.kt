/*
 * The sealed base of all notification events: each is an RxEvent and Parcelable, and each subclass
 * overrides notification.
 */
package com.notification

import android.os.Parcelable
import com.notification.models.Notification

sealed class NotificationEvent(
    open val notification: Notification
) : RxEvent(), Parcelable
