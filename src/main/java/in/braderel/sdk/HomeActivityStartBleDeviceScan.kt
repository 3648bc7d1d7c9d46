/*
 * Starts a BLE scan for the given peripheral through the view model if permission is granted;
 * otherwise it reports BLUETOOTH_CONNECT with a 403 error to the PWA.
 */
package `in`.braderel.sdk

import android.util.Log
import `in`.braderel.sdk.constants.JsErrorConstants
import java.util.concurrent.TimeUnit

internal fun HomeActivity.startBleDeviceScan(timeOut: Long, peripheral: String) {
    Log.d("HomeActivity", "Start Scan")

    // A timeout of 0 means unset and becomes 5000 ms. Any other value, including a negative one,
    // is passed through as is.
    val scanTimeOut = if (timeOut == 0L) {
        //Default time of 5 sec
        TimeUnit.SECONDS.toMillis(5)
    } else {
        timeOut
    }
    if (isBlePermissionGranted()) {
        viewModel.connectBle(peripheral, false, scanTimeOut)
    } else {
        Log.d("HomeActivity", "connectBleDevice permission is not granted")
        sendErrorMessageToPwa(
            "BLUETOOTH_CONNECT",
            JsErrorConstants.ERROR_CODE_403
        )
    }
}
