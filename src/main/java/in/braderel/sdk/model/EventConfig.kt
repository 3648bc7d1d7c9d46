/*
 * Holds one on/off flag for each of five event destinations. The flags can be built from or
 * written to JSON, or passed between Android components as a Parcelable. The JSON and parcel forms
 * carry the same five flags in the same order.
 */
package `in`.braderel.sdk.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class EventConfig(
    val clevertap: Boolean,
    val mixpanel: Boolean,
    val airship: Boolean,
    val takhti: Boolean,
    val plotline: Boolean
) : Parcelable {
    /**
     * optBoolean yields false for an absent or non-boolean key, so that destination stays off.
     */
    constructor(data: JSONObject) : this(
        data.optBoolean("clevertap"),
        data.optBoolean("mixpanel"),
        data.optBoolean("airship"),
        data.optBoolean("takhti"),
        data.optBoolean("plotline")
    )

    fun toJson(): JSONObject = JSONObject(
        mapOf(
            "clevertap" to clevertap,
            "mixpanel" to mixpanel,
            "airship" to airship,
            "takhti" to takhti,
            "plotline" to plotline
        )
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each boolean is written as an int, 1 or 0. createFromParcel must read the flags back in
     * exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (clevertap) 1 else 0)
        parcel.writeInt(if (mixpanel) 1 else 0)
        parcel.writeInt(if (airship) 1 else 0)
        parcel.writeInt(if (takhti) 1 else 0)
        parcel.writeInt(if (plotline) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<EventConfig> {
        /**
         * Any nonzero int reads back as true.
         */
        override fun createFromParcel(parcel: Parcel): EventConfig {
            return EventConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<EventConfig?> {
            return arrayOfNulls(size)
        }
    }
}
