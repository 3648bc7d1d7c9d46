/*
 * Outcome of a station fetch: a station list on success, or a failure that carries no data.
 */
package `in`.braderel.sdk.model

sealed class ChaloStationApiResult {
    data class Success(val stationList: ArrayList<VogoChaloStationsResponse>) :
        ChaloStationApiResult()

    object Failure : ChaloStationApiResult()
}
