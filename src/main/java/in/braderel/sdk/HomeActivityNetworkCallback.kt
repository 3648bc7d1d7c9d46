/*
 * Turns system connectivity callbacks into NETWORK_STATUS messages for the PWA: isConnected false
 * when a network is lost, true when one becomes available.
 */
package `in`.braderel.sdk

import android.net.ConnectivityManager
import android.net.Network
import `in`.braderel.sdk.model.PlainJsonResponseMessage
import `in`.braderel.sdk.model.RequestMessageNtoPWA
import org.json.JSONObject

class HomeActivityNetworkCallback(private val activity: HomeActivity) :
    ConnectivityManager.NetworkCallback() {
    override fun onLost(network: Network) {
        super.onLost(network)
        activity.sendMessageToPWA(
            RequestMessageNtoPWA(
                "NETWORK_STATUS",
                PlainJsonResponseMessage(JSONObject(mapOf("isConnected" to false)))
            )
        )
    }

    /**
     * Each callback sends its own message with no deduplication, so repeated system events produce
     * repeated messages.
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        activity.sendMessageToPWA(
            RequestMessageNtoPWA(
                "NETWORK_STATUS",
                PlainJsonResponseMessage(JSONObject(mapOf("isConnected" to true)))
            )
        )
    }
}
