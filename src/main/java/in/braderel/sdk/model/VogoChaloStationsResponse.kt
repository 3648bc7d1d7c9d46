/*
 * Describes one station entry parsed by Gson, with SerializedName mapping the snake_case JSON
 * keys. Every field except stopId is declared nullable.
 */
package `in`.braderel.sdk.model

import com.google.gson.annotations.SerializedName

data class VogoChaloStationsResponse(
    @SerializedName("available_units") val availableUnits: Int?,
    @SerializedName("distance") val distance: Double?,
    @SerializedName("name") val name: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("stop_id") val stopId: String
)
