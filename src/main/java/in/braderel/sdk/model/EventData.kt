/*
 * Bundles an event description with app, SDK and PWA version strings so they can travel through a
 * Parcel.
 */
package `in`.braderel.sdk.model

import android.os.Parcel
import android.os.Parcelable

data class EventData(
    var eventDescription: String,
    var appVersion: String,
    var sdkVersion: String,
    var pwaVersion: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel fields are positional, so this write order must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventDescription)
        parcel.writeString(appVersion)
        parcel.writeString(sdkVersion)
        parcel.writeString(pwaVersion)
    }

    companion object CREATOR : Parcelable.Creator<EventData> {
        /**
         * The non-null assertions throw if any string was written as null.
         */
        override fun createFromParcel(parcel: Parcel): EventData {
            return EventData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EventData?> {
            return arrayOfNulls(size)
        }
    }
}
