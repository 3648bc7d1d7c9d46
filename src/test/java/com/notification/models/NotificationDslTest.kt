/*
 * Builds a Notification with the notification { } DSL, including actions added singly and as a
 * list with `this +`, and checks it against a directly constructed one. A copy with more fields
 * set and a different list type is also made, and each is written to and read back from a Parcel
 * to check equality.
 */
package com.notification.models

import android.app.PendingIntent
import android.content.Intent
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** notification { } and notificationAction(icon) { } build a Notification, which survives a Parcel as the push flow passes it. */
@RunWith(RobolectricTestRunner::class)
class NotificationDslTest {
    @Test
    fun dslBuildsNotificationThatRoundTripsThroughParcel() {
        // FLAG_IMMUTABLE is given because newer Android versions require a PendingIntent to state
        // its mutability.
        val pending = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 1, Intent("open"),
            PendingIntent.FLAG_IMMUTABLE)
        val built = notification {
            title = "Ride"
            type = Notification.Type.OFFER
            silent = null
            sticky = true
            maxVersion = 300
            // The result of `this +` is discarded; the call adds the action to the builder.
            this + notificationAction(7) { text = "End"; deepLink = "app://end" }
            this + listOf(notificationAction(8) { intent = pending }, notificationAction(9) {})
            deleteIntent = pending
        }
        // Actions keep the order they were added in, whether added singly or from a list.
        assertEquals(listOf(7, 8, 9), built.actions.map { it.icon })
        // Fields the DSL did not set keep the constructor defaults, which is why the two sides
        // compare equal.
        assertEquals(Notification(title = "Ride", type = Notification.Type.OFFER, silent = null, sticky = true,
            maxVersion = 300, actions = built.actions, deleteIntent = pending), built)
        // The fields are icon, text, intent (null here) and deep link.
        assertEquals(Notification.NotificationAction(7, "End", null, "app://end"), built.actions[0])

        // toMutableList() gives a different list type with the same content; equality, before and
        // after the Parcel, goes by content.
        val withColor = built.copy(color = 0xff00ff, silent = false, uniqueId = "u1", actions = built.actions.toMutableList())
        for (sent in listOf(built, withColor)) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(sent, 0)
            // Rewinds the parcel so reading starts where writing began.
            parcel.setDataPosition(0)
            assertEquals(sent, parcel.readParcelable(Notification::class.java.classLoader))
            // Returns the parcel to the pool after each round trip.
            parcel.recycle()
        }
    }
}
