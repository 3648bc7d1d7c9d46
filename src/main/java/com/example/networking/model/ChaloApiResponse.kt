/*
 * Gson model for a response holding access and refresh tokens, a button-enable flag and a station
 * list.
 */
package com.example.networking.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling a Kotlin constructor, so defaults such as the empty
 * station list are not applied. A missing key can still leave a field null.
 */
data class ChaloApiResponse(

    @SerializedName("access")
    val accessToken: String,

    @SerializedName("refresh")
    val refreshToken: String,

    @SerializedName("enable_click_vogo_button")
    val enableClickVogoButton: Boolean,

    @SerializedName("chalo_vogo_station_map")
    val chaloVogoStationMap: ArrayList<ChaloVogoStationMap> = arrayListOf(),

    ) {

  /**
   * Every field is nullable, so readers must handle absent keys.
   */
  data class ChaloVogoStationMap(
      @SerializedName("available_units")
      val availableUnits: Int?,

      @SerializedName("distance")
      val distance: Double?,

      @SerializedName("name")
      val name: String?,

      @SerializedName("address")
      val address: String?,

      @SerializedName("latitude")
      val latitude: Double?,

      @SerializedName("longitude")
      val longitude: Double?,

      @SerializedName("stop_id")
      val stopId: String?,
  )
}
