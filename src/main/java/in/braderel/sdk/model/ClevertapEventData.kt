/*
 * Carries app, user, location and nearest-distance values parsed from JSON, turns them back into
 * JSON, and moves them between Android components as a Parcelable. The JSON constructor reads
 * mostly snake_case keys while toJson writes camelCase ones. The distance comes from a nested
 * object through nearestDistance.
 */
package `in`.braderel.sdk.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class ClevertapEventData(
    val appClient: String,
    val appClientVersion: Int,
    val appPlatform: String,
    val appPlatformVersion: String,
    val pwaVersion: String,
    val mobile: String,
    val userHash: String,
    val lat: String,
    val long: String,
    val deviceId: String,
    val currentCity: String,
    var distance: Int
) : Parcelable {
    /**
     * Missing string keys become empty strings and a missing app_client_version becomes 0, so
     * every field holds a value before parceling.
     */
    constructor(data: JSONObject) : this(
        data.optString("app_client"),
        data.optInt("app_client_version"),
        data.optString("app_platform"),
        data.optString("app_platform_version"),
        data.optString("pwa_version"),
        data.optString("mobile"),
        data.optString("userHash"),
        data.optString("lat"),
        data.optString("long"),
        data.optString("deviceId"),
        data.optString("currentCity"),
        nearestDistance(data)
    )

    /**
     * distance is a var, so the output shows any change made after construction.
     */
    fun toJson() = JSONObject(
        mapOf(
            "appClient" to appClient,
            "appClientVersion" to appClientVersion,
            "appPlatform" to appPlatform,
            "appPlatformVersion" to appPlatformVersion,
            "pwaVersion" to pwaVersion,
            "mobile" to mobile,
            "userHash" to userHash,
            "lat" to lat,
            "long" to long,
            "deviceId" to deviceId,
            "currentCity" to currentCity,
            "distance" to distance,
        )
    )

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel exactly. Adding or reordering
     * a field means changing both places together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(appClient)
            writeInt(appClientVersion)
            writeString(appPlatform)
            writeString(appPlatformVersion)
            writeString(pwaVersion)
            writeString(mobile)
            writeString(userHash)
            writeString(lat)
            writeString(long)
            writeString(deviceId)
            writeString(currentCity)
            writeInt(distance)
        }
    }

    /**
     * The companion is named CREATOR so that Android finds the static creator field it requires
     * for Parcelable classes.
     */
    companion object CREATOR : Parcelable.Creator<ClevertapEventData> {
        override fun createFromParcel(parcel: Parcel): ClevertapEventData {
            // Each !! throws NullPointerException on a null parceled string. Strings from
            // writeToParcel come from non-null properties.
            return ClevertapEventData(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ClevertapEventData?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns -1 when key "0" is absent or not an object, or when its stationsAvailable is
         * false or missing. Otherwise it returns the distance, which is 0 if that key is absent.
         * For example, {"0":{"stationsAvailable":true,"nearest_scooter_dst_0":350}} gives 350.
         */
        private fun nearestDistance(data: JSONObject): Int {
            if (!data.has("0")) {
                return -1
            }

            val nearestStation = data.optJSONObject("0")
            if (nearestStation == null || !nearestStation.optBoolean("stationsAvailable")) {
                return -1
            }

            // Get the nearest distance
            return data.optJSONObject("0")!!.optInt("nearest_scooter_dst_0")
        }
    }
}
