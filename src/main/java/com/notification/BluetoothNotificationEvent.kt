/*
 * A parcelable NotificationEvent that also carries an optional Booking, which defaults to null,
 * alongside the notification passed to the base class.
 */
package com.notification

import com.notification.models.Booking
import com.notification.models.Notification
import kotlinx.parcelize.Parcelize

@Parcelize
data class BluetoothNotificationEvent(
    override val notification: Notification,
    val booking: Booking? = null
) : NotificationEvent(notification)
