/*
 * Gathers the shared string keys for notification fields and arguments, one broadcast action
 * string, and three integer notification states, all as compile-time constants.
 */
package com.notification

object NotificationConstants {
    const val NOTIFICATION_UNIQUE_ID = "triggered_notification_id"
    const val TYPE = "type"
    const val TITLE = "title"
    const val DEEP_LINK = "deepLink"
    const val DESCRIPTION = "description"
    const val IMAGE_URI = "imageUri"
    const val STICKY = "sticky"
    const val SILENT = "silent"
    const val NOTIFICATION_ID = "notificationId"
    const val MIN_SUPPORTED_VERSION = "minSupportedVersion"
    const val MAX_SUPPORTED_VERSION = "maxSupportedVersion"
    /**
     * This key's string differs from NOTIFICATION_UNIQUE_ID's, so a value stored under one key is
     * not found under the other.
     */
    const val ARG_NOTIFICATION_UNIQUE_ID = "id"
    const val ARG_NOTIFICATION_EXTRA = "notification_extra"
    const val ARG_IS_PUSH_NOTIFICATION = "arg_is_push_notification"
    const val CONSUMED = "notification_consumed"
    const val NOT_CONSUMED = "notification_not_consumed"
    /**
     * This key's string differs from NOTIFICATION_ID's, so the two keys cannot be swapped.
     */
    const val ARG_NOTIFICATION_ID = "notification_id"
    const val NOTIFICATION_BODY = "body"

    const val NOTIFICATION_BROADCAST = "com.VoDrive.NOTIFICATION"

         /**
          * The states rise 0, 1, 2 in the order delivered, shown, tapped, so a larger number means
          * a later stage.
          */
         const val NOTIFICATION_STATE_DELIVERED = 0
         const val NOTIFICATION_STATE_SHOWN     = 1
         const val NOTIFICATION_STATE_TAPPED    = 2
}
