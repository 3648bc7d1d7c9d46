/*
 * Wraps a Notification and an optional ride Payload so the event can be passed as a Parcelable.
 * Writing puts the notification first, then a presence flag, then the payload; createFromParcel
 * reads them back in that same order.
 */
package com.notification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.notification.models.Notification

data class RideUpdateEvent(override val notification: Notification, val payload: Payload? = null) :
    NotificationEvent(notification) {
    data class Payload(@SerializedName("id") var rideId: String? = null) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(rideId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Payload> {
            override fun createFromParcel(parcel: Parcel): Payload {
                // Reads the one string that writeToParcel wrote, so a null rideId comes back as
                // null.
                return Payload(parcel.readString())
            }

            override fun newArray(size: Int): Array<Payload?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        notification.writeToParcel(parcel, flags)
        // Writing 0 or 1 before the payload tells the reader whether a Payload follows, and
        // createFromParcel must check this flag before it reads one.
        if (payload == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            payload.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RideUpdateEvent> {
        override fun createFromParcel(parcel: Parcel): RideUpdateEvent {
            // Kotlin evaluates arguments left to right, so the notification is read before the
            // flag, which matches the write order.
            return RideUpdateEvent(
                Notification.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null
                else Payload.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RideUpdateEvent?> {
            return arrayOfNulls(size)
        }
    }
}
