/*
 * Receives string messages posted from the page's JavaScript, parses each into a JsRequestMessage
 * and routes it by its message name to a method of the single bridge given at construction. Most
 * names run only when that bridge also implements the matching feature interface (camera, file,
 * BLE, permission, location, analytics, payments). If it does not, the message does nothing. A few
 * names call JsBaseBridge methods directly, and unknown names go to defaultResponse. Any reply
 * travels back through the bridge methods, since postMessage returns nothing.
 */
package `in`.braderel.sdk.webViewClient

import android.util.Log
import android.webkit.JavascriptInterface

import `in`.braderel.sdk.ReadFileJsBridge
import `in`.braderel.sdk.analytics.AnalyticsJsBridge
import `in`.braderel.sdk.base.JsBaseBridge
import `in`.braderel.sdk.ble.BleJsBridge
import `in`.braderel.sdk.camera.CameraJsBridge
import `in`.braderel.sdk.location.LocationJsBridge
import `in`.braderel.sdk.model.JsRequestMessage
import `in`.braderel.sdk.payments.PaymentsJsBaseBridge
import `in`.braderel.sdk.permission.PermissionJsBridge

import java.util.concurrent.TimeUnit

/**
 * The runtime type of jsBaseBridge decides which message names have any effect, and one bridge
 * object can implement several feature interfaces at once.
 */
class VogoJavaScriptInterface(private val jsBaseBridge: JsBaseBridge) {

    companion object {
        private const val TAG = "VogoJSI"
    }

    @JavascriptInterface
    @Synchronized
    fun postMessage(message: String) {
        Log.d(TAG, "JS Post message : $message")
        try {
            // Any exception thrown while parsing or inside a bridge call ends in the catch below.
            val jsRequestMessage: JsRequestMessage = JsRequestMessage.fromJson(message)
            // Names are matched with exact, case-sensitive String equality, so "ble",
            // "plotlineInit" and "sendbranchcustomevent" must arrive spelled exactly as written
            // here.
            when (jsRequestMessage.message) {
                "CAMERA" -> {
                    Log.d(TAG, "post message inside STR_CAMERA ")
                    // The is-check smart-casts jsBaseBridge. When the bridge lacks CameraJsBridge,
                    // the message is dropped with no reply, and the other feature branches follow
                    // the same pattern.
                    if (jsBaseBridge is CameraJsBridge) {
                        jsBaseBridge.onCameraClick(jsRequestMessage.jsRequestData.selfie)
                    }
                }

                "READ_FILE_INITIATE" -> {
                    Log.d(TAG, "post message inside STR_READ_FILE_INITIATE ")
                    if (jsBaseBridge is ReadFileJsBridge) {
                        jsBaseBridge.onReadFileInitiate(jsRequestMessage.jsRequestData.path)
                    }
                }

                "READ_FILE_CHUNK" -> {
                    Log.d(TAG, "post message inside STR_READ_FILE_CHUNK ")
                    if (jsBaseBridge is ReadFileJsBridge) {
                        // startByte, endByte and path are passed straight through, and no range
                        // check is done here.
                        jsBaseBridge.onReadFileChunk(
                            jsRequestMessage.jsRequestData.startByte,
                            jsRequestMessage.jsRequestData.endByte,
                            jsRequestMessage.jsRequestData.path
                        )
                    }
                }

                "READ_FILE_TERMINATE" -> {
                    Log.d(TAG, "post message inside STR_READ_FILE_TERMINATE ")
                    if (jsBaseBridge is ReadFileJsBridge) {
                        jsBaseBridge.onReadFileTerminate()
                    }
                }

                "SELECT_FILE" -> {
                    Log.d(TAG, "post message inside STR_SELECT_FILE ")
                    if (jsBaseBridge is ReadFileJsBridge) {
                        jsBaseBridge.onSelectFile(jsRequestMessage.jsRequestData.mimeType)
                    }
                }

                "SCAN_QR" -> {
                    Log.d(TAG, "post message inside SCAN_QR_CODE ")
                    if (jsBaseBridge is CameraJsBridge) {
                        // timeOut is passed unchanged here, while BLUETOOTH_CONNECT replaces 0
                        // with a default.
                        jsBaseBridge.startQrScan(jsRequestMessage.jsRequestData.timeOut)
                    }
                }

                "BLUETOOTH_WRITE_WITH_RESPONSE" -> {
                    Log.d(TAG, "post message inside BLE_BLUETOOTH_WRITE_WITH_RESPONSE ")
                    if (jsBaseBridge is BleJsBridge) {
                        jsBaseBridge.startWriteDataWithResponse(jsRequestMessage.jsRequestData.value)
                    }
                }

                "BLUETOOTH_DISCOVER_SERVICES" -> {
                    Log.d(TAG, "post message inside BLE_BLUETOOTH_DISCOVER_SERVICES ")
                    if (jsBaseBridge is BleJsBridge) {
                        jsBaseBridge.startDiscoverService(
                            jsRequestMessage.jsRequestData.serviceID,
                            jsRequestMessage.jsRequestData.characteristicID
                        )
                    }
                }

                "BLUETOOTH_ENABLE_NOTIFICATION" -> {
                    Log.d(TAG, "post message inside BLE_BLUETOOTH_ENABLE_NOTIFICATION ")
                    if (jsBaseBridge is BleJsBridge) {
                        jsBaseBridge.startEnableNotification()
                    }
                }

                "BLUETOOTH_CONNECT" -> {
                    Log.d(TAG, "post message inside BLE_CONNECT ")
                    if (jsBaseBridge is BleJsBridge) {
                        // A timeOut of 0L becomes TimeUnit.SECONDS.toMillis(5) = 5000 ms. Any
                        // other value, for example 8000, is passed as is, so the value is in
                        // milliseconds.
                        val timeOutLong =
                            jsRequestMessage.jsRequestData.timeOut
                        jsBaseBridge.connectBleDevice(
                            jsRequestMessage.jsRequestData.peripheral,
                            jsRequestMessage.jsRequestData.doScan,
                            if (timeOutLong == 0L) TimeUnit.SECONDS.toMillis(5) else timeOutLong
                        )
                    }
                }

                "OPEN_APP_SETTINGS" -> {
                    Log.d(TAG, "post message inside OPEN_APP_SETTINGS ")
                    if (jsBaseBridge is PermissionJsBridge) {
                        jsBaseBridge.openAppSettings()
                    }
                }

                "BLUETOOTH_TURN_OFF" -> {
                    Log.d(TAG, "post message inside BLE_BLUETOOTH_TURN_ON ")
                    if (jsBaseBridge is BleJsBridge) {
                        jsBaseBridge.turnOffBluetooth()
                    }
                }

                "BLUETOOTH_TURN_ON" -> {
                    Log.d(TAG, "post message inside BLE_BLUETOOTH_TURN_ON ")
                    if (jsBaseBridge is BleJsBridge) {
                        jsBaseBridge.switchOnBluetooth()
                    }
                }

                "ble" -> {
                    // This branch casts without an is-check, so a bridge of another type throws
                    // ClassCastException into the catch below. Its arguments run doScan,
                    // peripheral, timeOut, while connectBleDevice takes peripheral before doScan.
                    Log.d(TAG, "post message inside BLE_SCAN ")
                    (jsBaseBridge as BleJsBridge).startBleDeviceScan(
                        jsRequestMessage.jsRequestData.doScan,
                        jsRequestMessage.jsRequestData.peripheral,
                        jsRequestMessage.jsRequestData.timeOut
                    )
                }

                "READ_FILE" -> {
                    Log.d(TAG, "post message inside STR_READ_FILE ")
                    if (jsBaseBridge is ReadFileJsBridge) {

                    }
                }

                "READ_STRING_KEY" -> {
                    if (jsBaseBridge is ReadFileJsBridge) {
                        // A null dataStoreKey skips the read entirely, and no answer is sent from
                        // here.
                        jsRequestMessage.jsRequestData.dataStoreKey?.let {
                            Log.d("exchangeToken", "Storage Req -> $it")
                            jsBaseBridge.readKey(it)
                        }
                    }
                }
                "WRITE_STRING_KEY" -> {
                    if (jsBaseBridge is ReadFileJsBridge) {
                        jsRequestMessage.jsRequestData.dataStoreKey.let {
                            jsBaseBridge.writeKey(it, jsRequestMessage.jsRequestData.value)
                        }
                    }
                }
                "CHECK_PERMISSION" -> {
                    if (jsBaseBridge is PermissionJsBridge) {
                        // CHECK_PERMISSION and GET_PERMISSION call the same method with the same
                        // module and differ only in the second argument: false here, true below.
                        jsBaseBridge.requestOrCheckPermission(
                            jsRequestMessage.jsRequestData.module,
                            false
                        )
                    }
                }

                "GET_PERMISSION" -> {
                    if (jsBaseBridge is PermissionJsBridge) {
                        jsBaseBridge.requestOrCheckPermission(
                            jsRequestMessage.jsRequestData.module,
                            true
                        )
                    }
                }
                "GET_LOCATION" -> {
                    if (jsBaseBridge is LocationJsBridge) {
                        jsBaseBridge.getLocation()
                    }
                }

                "GET_CHALO_TOKEN" -> {
                    // GET_CHALO_TOKEN, share, openLink and exit need no feature interface, so
                    // every bridge handles them.
                    jsBaseBridge.getChaloToken()
                }

                "plotlineInit" -> {
                    if (jsBaseBridge is AnalyticsJsBridge) {
                        Log.d(TAG, jsRequestMessage.jsRequestData.clevertapInitData.toString())
                        // Only clevertapUserData.mobile is taken from the payload, while
                        // clevertapInit below passes the whole payload serialised with toJson().
                        jsBaseBridge.initializePlotline(jsRequestMessage.jsRequestData.clevertapInitData.clevertapUserData.mobile)
                    }
                }

                "clevertapInit" -> {
                    if (jsBaseBridge is AnalyticsJsBridge) {
                        Log.d(TAG, jsRequestMessage.jsRequestData.clevertapInitData.toString())
                        jsBaseBridge.initializeClevertap(jsRequestMessage.jsRequestData.clevertapInitData.toJson())
                    }
                }

                "sendEvent" -> {
                    if (jsBaseBridge is AnalyticsJsBridge) {
                        // The event data and config are passed as parsed objects rather than
                        // re-serialised to JSON.
                        jsBaseBridge.sendAppEvents(
                            jsRequestMessage.jsRequestData.eventName,
                            jsRequestMessage.jsRequestData.clevertapEventData,
                            jsRequestMessage.jsRequestData.eventConfig
                        )
                    }
                }

                "dortarixProcess" -> {
                    if (jsBaseBridge is PaymentsJsBaseBridge) {
                        // The whole dortaRixRequestData object is handed over. amazonPayAuthorize
                        // sends no data, and amazonPayTopup sends only amazonPaymentUrl.
                        jsBaseBridge.performGenericTransaction(jsRequestMessage.jsRequestData.dortaRixRequestData)
                    }
                }

                "amazonPayAuthorize" -> {
                    if (jsBaseBridge is PaymentsJsBaseBridge) {
                        jsBaseBridge.linkAmazonWallet()
                    }
                }

                "amazonPayTopup" -> {
                    if (jsBaseBridge is PaymentsJsBaseBridge) {
                        jsBaseBridge.processAmazonPayCharge(jsRequestMessage.jsRequestData.amazonPaymentUrl)
                    }
                }

                "share" -> {
                    jsBaseBridge.showReferralShare(jsRequestMessage.jsRequestData.content)
                }

                "exit" -> {
                    // exit runs first, then defaultResponse answers with "exit" as the message
                    // name.
                    jsBaseBridge.exit()
                    jsBaseBridge.defaultResponse(jsRequestMessage.message)
                }

                "openLink" -> {
                    jsBaseBridge.openLink(jsRequestMessage.jsRequestData.link)
                }

                "sendbranchcustomevent" -> {
                    if (jsBaseBridge is AnalyticsJsBridge) {
                        Log.d(
                            TAG,
                            "send branch custom event received in the bridge" + jsRequestMessage.jsRequestData.branchEventPayload
                        )
                        jsBaseBridge.sendBranchEvent(jsRequestMessage.jsRequestData.branchEventPayload.toJson())
                    }
                }
                else -> {
                    // Only unmatched names reach here. A known name whose type check failed gets
                    // no reply.
                    jsBaseBridge.defaultResponse(jsRequestMessage.message)
                }
            }
        } catch (e: Exception) {
            // Every failure ends as a debug log only, and the page gets no error reply.
            Log.d(TAG, "Post message exception : $e")
        }
    }
}
