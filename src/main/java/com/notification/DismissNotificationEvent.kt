/*
 * A parcelable NotificationEvent that carries only its notification and no extra data.
 */
package com.notification

import com.notification.models.Notification
import kotlinx.parcelize.Parcelize

@Parcelize
data class DismissNotificationEvent(
    override val notification: Notification
) : NotificationEvent(notification)
