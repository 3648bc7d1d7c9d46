package `in`.braderel.lite.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.robolectric.Shadows.shadowOf

/**
 * A Bluetooth LE peripheral at [mac] in range of the adapter: it accepts a GATT connection, offers the
 * service [serviceId] with the writable, notifying characteristic [characteristicId], and answers each
 * write with a notification carrying [answer] of the written bytes. Its events reach the app on the
 * main looper, as the platform's do on its own threads.
 */
fun AppHost.bleDevice(mac: String, serviceId: String, characteristicId: String, answer: (ByteArray) -> ByteArray = { it }) {
    val characteristic = BluetoothGattCharacteristic(
        UUID.fromString(characteristicId),
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    // The client characteristic configuration descriptor, which turns notifications on.
    characteristic.addDescriptor(
        BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE)
    )
    val service = BluetoothGattService(UUID.fromString(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    service.addCharacteristic(characteristic)
    val main = Handler(Looper.getMainLooper())
    shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor { gatt ->
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(characteristic)
        shadow.setGattCallback(Peripheral(shadow.gattCallback, main, answer))
        main.post { shadow.notifyConnection(mac) }
    }
}

/** The peripheral at [mac] advertises: every running scan whose filters let it through hears of it. */
fun AppHost.bleAdvertise(mac: String) {
    val adapter = BluetoothAdapter.getDefaultAdapter()
    @Suppress("DEPRECATION")
    val result = ScanResult(adapter.getRemoteDevice(mac), null, -60, System.nanoTime())
    shadowOf(adapter.bluetoothLeScanner).activeScans
        .filter { scan -> scan.scanFilters().isEmpty() || scan.scanFilters().any { it.matches(result) } }
        .forEach { it.scanCallback()?.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    settle()
}

/** The peripheral at [mac] goes out of range: its open GATT connections drop. */
fun AppHost.bleDisconnect(mac: String) {
    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    shadowOf(device).bluetoothGatts.forEach { shadowOf(it).notifyDisconnection(mac) }
    settle()
}

/** Hands the app's GATT events on, and answers a write with a notification, later on [main]. */
private class Peripheral(
    private val app: BluetoothGattCallback,
    private val main: Handler,
    private val answer: (ByteArray) -> ByteArray,
) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
        app.onConnectionStateChange(gatt, status, newState)

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
        app.onDescriptorWrite(gatt, descriptor, status)

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
        app.onCharacteristicChanged(gatt, characteristic)

    @Suppress("DEPRECATION")
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        app.onCharacteristicWrite(gatt, characteristic, status)
        val value = answer(characteristic.value)
        main.post {
            characteristic.value = value
            app.onCharacteristicChanged(gatt, characteristic, value)
        }
    }
}
