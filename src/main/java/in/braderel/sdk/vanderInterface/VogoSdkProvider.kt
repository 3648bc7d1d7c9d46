/*
 * Declares the calls a host app makes into the SDK: initialise it with vendor data and an optional
 * event callback, forward push tokens and notifications, check availability by coordinates or stop
 * ids through suspending calls, open a URL, and observe errors as a Flow.
 */
package `in`.braderel.sdk.vanderInterface

import android.os.Bundle

import `in`.braderel.sdk.model.ChaloStationApiResult
import `in`.braderel.sdk.model.VendorData
import `in`.braderel.sdk.model.VogoErrors

import kotlinx.coroutines.flow.Flow

interface VogoSdkProvider {

    fun isTokenRequired(): Boolean

    fun init(vendorData: VendorData, eventCallback: ((Map<String, Any>, String, String, Boolean) -> Unit)?)

    fun onFcmTokenReceived(fcmToken: String)

    fun onFcmNotificationReceived(bundle: Bundle)

    suspend fun isVogoAvailable(latitude: String, longitude: String): Boolean

    suspend fun checkVogoAvailableAtChaloStops(
        stopIdList: List<String>
    ): ChaloStationApiResult

    suspend fun onChaloTokenReceived(token: String, latitude: String, longitude: String): Boolean

    fun openVogo(url: String): Boolean

    fun vogoErrorFlow(): Flow<VogoErrors>

}
