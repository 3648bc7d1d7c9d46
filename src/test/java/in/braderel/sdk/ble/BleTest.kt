/*
 * Drives the Bluetooth LE messages end to end. Each test launches the app through AppHost, plays
 * the peripheral with the host's ble helpers and Robolectric's adapter, scanner and GATT shadows,
 * and reads the replies that RecordingWebView captured. ask clears the recorded scripts before
 * posting, so the single reply it returns belongs to that message. Where a reply comes from an
 * event rather than a post, the test clears the scripts itself and awaits replies. Connection
 * state carries from one message to the next, so the order of steps within a test matters.
 */
package `in`.braderel.sdk.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import androidx.lifecycle.viewModelScope
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.lite.host.bleAdvertise
import `in`.braderel.lite.host.bleDevice
import `in`.braderel.lite.host.bleDisconnect
import kotlinx.coroutines.job
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter

/** The Bluetooth LE messages through HomeActivityViewModel and Ble, with Robolectric's adapter and a peripheral played by the host. */
@RunWith(RobolectricTestRunner::class)
class BleTest {
    private val mac = "C4:7F:51:0A:12:3B"
    private val serviceId = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"
    private val characteristicId = "6e400002-b5a3-f393-e0a9-e50e24dcca9e"
    /**
     * A getter, so each use asks Robolectric for the default adapter afresh instead of keeping one
     * from construction.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * Builds the scan-or-direct connect message. timeout defaults to 20 000 and bounds the scan,
     * as the 300 case with its 408 shows.
     */
    private fun connect(doScan: Boolean, peripheral: String = mac, timeout: Long = 20_000) =
        """{"message":"BLUETOOTH_CONNECT","data":{"peripheral":"$peripheral","doScan":$doScan,"timeout":$timeout}}"""
    /**
     * The ble message connects straight to mac with no scan. Its replies come back typed
     * BLUETOOTH_CONNECT, so ask is given that type explicitly.
     */
    private val ble = """{"message":"ble","data":{"peripheral":"$mac","doScan":false,"timeout":0}}"""
    private fun discover(characteristic: String = characteristicId) =
        """{"message":"BLUETOOTH_DISCOVER_SERVICES","data":{"serviceID":"$serviceId","characteristicID":"$characteristic"}}"""
    private val enable = """{"message":"BLUETOOTH_ENABLE_NOTIFICATION","data":{}}"""
    private fun write(value: String) = """{"message":"BLUETOOTH_WRITE_WITH_RESPONSE","data":{"value":"$value"}}"""

    /**
     * Strips the window.onReceiveMessage( wrapper from every recorded script, parses the rest as
     * JSON and keeps one message type. A script of any other shape would make JSONObject throw.
     */
    private fun replies(type: String) = RecordingWebView.scripts.map {
        JSONObject(it.removePrefix("window.onReceiveMessage(").removeSuffix(");true;"))
    }.filter { it.getString("message") == type }

    /** Posts [message] and returns the one reply of [type] it brings. */
    private fun AppHost.ask(message: String, type: String = JSONObject(message).getString("message")): JSONObject {
        // Cleared first, so replies left by earlier messages can neither satisfy the wait nor
        // break single() below.
        RecordingWebView.scripts.clear()
        post(message)
        // 15 s covers replies that arrive only after a delay, such as the 5 s wait of
        // BLUETOOTH_TURN_ON.
        assertTrue(message, await(15_000) { replies(type).isNotEmpty() })
        // single() fails the test if the message drew two replies of that type.
        return replies(type).single()
    }

    /**
     * Throws when the reply carries data instead of error, so it also asserts that the message
     * failed.
     */
    private fun AppHost.error(message: String, type: String = JSONObject(message).getString("message")) =
        ask(message, type).getJSONObject("error").getInt("code")

    private fun start(): AppHost {
        val host = AppHost().launch()
        // Both runtime Bluetooth permissions are granted here. errorsOfThePermissionCheckAndOfBle
        // launches without start to see the 403 first.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        return host
    }

    /** Posts a scan-and-connect and waits until the view model's work has started the scan. */
    private fun AppHost.startScan(): List<ScanCallback> {
        RecordingWebView.scripts.clear()
        post(connect(doScan = true))
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // The scan starts inside a view-model coroutine. The wait therefore needs both that
        // viewModelScope has no child job left and that the scanner holds a scan.
        assertTrue(await { home.viewModel.viewModelScope.coroutineContext.job.children.none() && scanner.activeScans.isNotEmpty() })
        // The scan must carry exactly one filter, on the requested address.
        assertEquals(mac, scanner.activeScans.single().scanFilters().single().deviceAddress)
        // The callbacks are returned so a test can drive scan events, such as a failure, by hand.
        return scanner.activeScans.map { it.scanCallback()!! }
    }

    @Test
    fun aScanIsStoppedWhenTheScreenIsCleared() {
        val host = start()
        host.startScan()
        // Clearing the store calls the view model's onCleared. The scan must be gone straight
        // after, with no settle.
        host.home.viewModelStore.clear()
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())
    }

    @Test
    fun scannedPeripheralIsConnectedAndAnswersAWrittenCommand() {
        val host = start()
        // The simulated peripheral answers each write with the bytes of "OK:" followed by the
        // bytes it received.
        host.bleDevice(mac, serviceId, characteristicId) { "OK:".toByteArray() + it }
        // A scan that hears nothing stops after its timeout and reports it.
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Nothing advertises yet, so the 300 timeout runs out. The reply is error 408, and no scan
        // is left afterwards.
        assertEquals(408, host.error(connect(doScan = true, timeout = 300)))
        assertTrue(scanner.activeScans.isEmpty())

        host.startScan()
        // The connect was posted inside startScan, so its reply is awaited here rather than asked
        // for.
        host.bleAdvertise(mac)
        assertTrue(host.await { replies("BLUETOOTH_CONNECT").isNotEmpty() })
        assertEquals(mac, replies("BLUETOOTH_CONNECT").single().getJSONObject("data").getString("peripheral"))
        assertTrue(scanner.activeScans.isEmpty())

        // A successful discovery replies with empty data.
        assertEquals("{}", host.ask(discover()).getJSONObject("data").toString())
        // Only the client characteristic configuration descriptor is written, once.
        val userDescription = BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ)
        // The descriptor is put on the very characteristic the connected GATT discovered, so
        // enabling notifications meets it there.
        shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.single().getService(UUID.fromString(serviceId))
            .getCharacteristic(UUID.fromString(characteristicId)).addDescriptor(userDescription)
        val enabled = host.ask(enable).getJSONObject("data")
        assertEquals(mac, enabled.getString("peripheral"))
        // 0100 is the hex of the standard enable-notification value for the client configuration
        // descriptor.
        assertEquals("0100", enabled.getString("value"))
        assertNull(userDescription.value)
        // The write's answer arrives as a characteristic change, so ask waits for a reply of that
        // type.
        val answer = host.ask(write("A1"), "BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE").getJSONObject("data")
        assertEquals(mac, answer.getString("peripheral"))
        // Upper-case hex of the peripheral's answer: 4F4B3A for "OK:", then 4131 for the two
        // characters written.
        assertEquals("4F4B3A4131", answer.getString("value"))
        // Each answer ends the connection.
        assertTrue(shadowOf(shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.single()).isClosed)
    }

    @Test
    fun bleConnectsWithoutScanAndADisconnectIsReported() {
        val host = start()
        host.bleDevice(mac, serviceId, characteristicId)
        assertEquals(mac, host.ask(ble, "BLUETOOTH_CONNECT").getJSONObject("data").getString("peripheral"))
        assertTrue(shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty())
        // A second connect keeps only the new connection.
        host.ask(ble, "BLUETOOTH_CONNECT")
        // Destructuring takes the first two GATTs made for mac; the first one belongs to the
        // earlier connect.
        val (first, second) = shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts
        assertTrue(shadowOf(first).isClosed)

        RecordingWebView.scripts.clear()
        host.bleDisconnect(mac)
        // The host's disconnect is reported under the BLUETOOTH_CONNECT type.
        assertTrue(host.await { replies("BLUETOOTH_CONNECT").isNotEmpty() })
        assertEquals(mac, replies("BLUETOOTH_CONNECT").single().getJSONObject("data").getString("peripheral"))
        assertTrue(shadowOf(second).isClosed)
        // After the disconnect there is no connection, so enabling notifications gives 511.
        assertEquals(511, host.error(enable))

        // A connect attempt that fails is closed.
        val away = shadowOf(adapter.getRemoteDevice("C4:7F:51:0A:12:3C"))
        host.post(connect(doScan = false, peripheral = "C4:7F:51:0A:12:3C"))
        // There is no reply to wait for yet, so the wait is on the GATT that the connect attempt
        // created.
        assertTrue(host.await { away.bluetoothGatts.isNotEmpty() })
        away.simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        // Lets the app handle the status-133 disconnect before the GATT is checked.
        host.settle()
        assertTrue(shadowOf(away.bluetoothGatts.single()).isClosed)
        // Bluetooth goes off while connected: there is no scanner then.
        host.ask(ble, "BLUETOOTH_CONNECT")
        // With scan-always-available off and the adapter disabled, the adapter offers no LE
        // scanner. The disconnect must still close the GATT.
        shadowOf(adapter).setBleScanAlwaysAvailable(false)
        shadowOf(adapter).setEnabled(false)
        host.bleDisconnect(mac)
        assertTrue(shadowOf(shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.last()).isClosed)
    }

    @Test
    fun bluetoothIsTurnedOffAndOn() {
        val host = start()
        // Turning off draws no reply, so the wait is on the adapter state instead.
        host.post("""{"message":"BLUETOOTH_TURN_OFF","data":{}}""")
        assertTrue(host.await { !adapter.isEnabled })
        assertTrue(replies("BLUETOOTH_TURN_OFF").isEmpty())
        // The reply comes 5 s after the adapter was asked to come on.
        assertEquals("{}", host.ask("""{"message":"BLUETOOTH_TURN_ON","data":{}}""").getJSONObject("data").toString())
        assertTrue(adapter.isEnabled)
        // An adapter that has not come on by then is reported.
        shadowOf(adapter).setEnabled(false)
        RecordingWebView.scripts.clear()
        host.post("""{"message":"BLUETOOTH_TURN_ON","data":{}}""")
        // The adapter is first seen coming on, then forced back to turning-on, so it is not
        // enabled when the app checks after its wait.
        assertTrue(host.await { adapter.isEnabled })
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_ON)
        // 15 s allows for that wait before the 516 reply.
        assertTrue(host.await(15_000) { replies("BLUETOOTH_TURN_ON").isNotEmpty() })
        assertEquals(516, replies("BLUETOOTH_TURN_ON").single().getJSONObject("error").getInt("code"))
    }

    @Test
    fun errorsOfThePermissionCheckAndOfBle() {
        // Launched without start, so no Bluetooth permission is granted and both connect forms
        // fail with 403.
        val host = AppHost().launch()
        shadowOf(adapter).setEnabled(true)
        assertEquals(403, host.error(connect(doScan = false)))
        assertEquals(403, host.error(ble, "BLUETOOTH_CONNECT"))

        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // An address cut to three bytes gets 411.
        assertEquals(411, host.error(connect(doScan = false, peripheral = "C4:7F:51")))
        shadowOf(adapter).setEnabled(false)
        // A disabled adapter gets 516, the same code as having no adapter at all.
        assertEquals(516, host.error(connect(doScan = false)))
        shadowOf(adapter).setEnabled(true)

        // Not connected yet.
        assertEquals(511, host.error(discover()))
        assertEquals(511, host.error(enable))
        assertEquals(511, host.error(write("A1")))
        // Empty characteristic and empty value get 412 and 413 with no connection. These arguments
        // are therefore checked before the connection is.
        assertEquals(412, host.error(discover(characteristic = "")))
        assertEquals(413, host.error(write("")))

        // Connected, but no characteristic found yet.
        host.bleDevice(mac, serviceId, characteristicId)
        host.ask(ble, "BLUETOOTH_CONNECT")
        assertEquals(513, host.error(enable))
        assertEquals(513, host.error(write("A1")))
        // A characteristic the peripheral does not offer counts as not found, 513.
        assertEquals(513, host.error(discover(characteristic = "6e400003-b5a3-f393-e0a9-e50e24dcca9e")))
        // The peripheral fails a discovery.
        val gatt = shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.single()
        RecordingWebView.scripts.clear()
        // The failure is fed straight into the app's GATT callback. Its 512 reply comes unasked,
        // so it is awaited.
        shadowOf(gatt).gattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE)
        assertTrue(host.await { replies("BLUETOOTH_DISCOVER_SERVICES").isNotEmpty() })
        assertEquals(512, replies("BLUETOOTH_DISCOVER_SERVICES").single().getJSONObject("error").getInt("code"))

        // A failed scan ends the session.
        val scan = host.startScan().single()
        // The scan started while connected fails at once. 414 is reported under BLUETOOTH_SCAN,
        // and the open GATT is closed with it.
        scan.onScanFailed(ScanCallback.SCAN_FAILED_ALREADY_STARTED)
        assertTrue(host.await { replies("BLUETOOTH_SCAN").isNotEmpty() })
        assertEquals(414, replies("BLUETOOTH_SCAN").single().getJSONObject("error").getInt("code"))
        assertTrue(shadowOf(gatt).isClosed)
        // A notification without a value.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, BluetoothGattCharacteristic(UUID.fromString(characteristicId), 0, 0))
        assertTrue(host.await { replies("BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE").isNotEmpty() })
        // A characteristic made with no value still draws a 514 reply, even after the session has
        // ended.
        assertEquals(514, replies("BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE").single().getJSONObject("error").getInt("code"))
        // The failed scan's timeout still runs: clear the screen, or its 408 reaches a later test's page.
        host.home.viewModelStore.clear()
    }

    @Test
    fun withoutAnAdapterBluetoothIsReportedOff() {
        // With Bluetooth unsupported, both a scan-connect and turning on report 516.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val host = AppHost().launch()
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(516, host.error(connect(doScan = true)))
        assertEquals(516, host.error("""{"message":"BLUETOOTH_TURN_ON","data":{}}"""))
    }
}
