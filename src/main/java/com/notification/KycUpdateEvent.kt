/*
 * A parcelable NotificationEvent with only a notification; the subtype itself marks its kind.
 */
package com.notification

import com.notification.models.Notification
import kotlinx.parcelize.Parcelize

@Parcelize
data class KycUpdateEvent(
    override val notification: Notification
) : NotificationEvent(notification)
