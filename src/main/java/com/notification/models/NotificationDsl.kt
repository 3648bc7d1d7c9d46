/*
 * Each builder creates a Notification or action from defaults, runs the block on it to set fields,
 * and returns that same object.
 */
@file:JvmName("NotificationKt")

package com.notification.models

import com.notification.models.Notification.NotificationAction

fun notification(block: Notification.() -> Unit): Notification {
    return Notification().apply(block)
}

fun notificationAction(icon : Int, block: NotificationAction.() -> Unit): NotificationAction {
    return NotificationAction(icon = icon).apply(block)
}
