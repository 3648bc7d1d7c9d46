/*
 * Lets a web app drive one Bluetooth LE peripheral. Each public call checks its input and the
 * stored GATT state, then starts an asynchronous Android operation. Every result or error returns
 * later through the PwaUpdateListener as a message tagged with an operation name, or as an error
 * code. The expected order is: connect (directly, or after a scan filtered to one address); then
 * service discovery, which stores the target characteristic; then notification enable and writes.
 * The GATT handle and the characteristic are shared state, set by unsynchronized callbacks and
 * read by the synchronized public methods. A single-thread scheduler runs the scan timeout and the
 * delayed turn-on reply.
 */
package in.braderel.sdk.ble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import in.braderel.sdk.ble.model.BleCommandResponseMessage;
import in.braderel.sdk.ble.model.BleConnectMessage;
import in.braderel.sdk.constants.JsErrorConstants;
import in.braderel.sdk.model.PlainJsonResponseMessage;
import in.braderel.sdk.model.RequestMessageNtoPWA;
import in.braderel.sdk.utils.StringUtils;
import in.braderel.sdk.webViewClient.PwaUpdateListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Ble {

    /**
     * TAG is used for calls from the web app and GATT_TAG for GATT callbacks, so the two flows can be
     * filtered apart in logcat.
     */
    private final String TAG = "BLE_";
    private final String GATT_TAG = "BLE__";
    /**
     * The Client Characteristic Configuration descriptor, whose value turns notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Assigned only by onConnectionStateChange. It is null before the first connect and after
     * clearBleGatt, and while it is null every command reports 511.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Scan timeout from scanDevices. The first scan result cancels it, so a found device is not
     * also reported as a 408 timeout.
     */
    private ScheduledFuture<?> scheduledScanFuture;
    /**
     * Set by a successful onServicesDiscovered. clearBleGatt does not reset it, so it keeps the
     * characteristic from the last discovery.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    private final Application application;
    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * clearMemory sets this to null, so each use checks for null first, directly or through
     * isBluetoothOn.
     */
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallback scanCallback;
    private BluetoothGattCallback bluetoothGattCallback;
    /**
     * Stored by startDiscoverService and parsed in onServicesDiscovered. Both strings must be in
     * standard UUID form, or UUID.fromString throws there.
     */
    private String serviceUUID;
    private String characteristicUUID;
    /**
     * Devices keyed by MAC address, filled from scan results and read by connectBle when no scan
     * is asked for. Entries are never removed.
     */
    private final HashMap<String, BluetoothDevice> bleCachesDevices = new HashMap<>();
    /**
     * clearMemory sets this to null, after which no reply can be delivered.
     */
    private PwaUpdateListener updateListener;

    /**
     * Both callbacks are built here, before the scheduler exists. That order is harmless, because
     * neither callback fires until a scan or connect has started.
     */
    public Ble(Application application, BluetoothAdapter bluetoothAdapter, PwaUpdateListener updateListener) {
        Log.d(TAG, "Ble Constructor BLE Adapter : " + bluetoothAdapter);
        this.application = application;
        this.bluetoothAdapter = bluetoothAdapter;
        this.updateListener = updateListener;
        setUpScanCallback();
        this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Builds the scan and GATT callbacks once. The same instances are reused for every scan and
     * every connection.
     */
    private void setUpScanCallback() {
        Log.d(TAG, "setUpScanCallback SDK Version : " + Build.VERSION.SDK_INT);
        Log.d(TAG, "scanCallback");
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                Log.d(TAG, "scanCallback mac : " + result.getDevice().getAddress() + " Device Name : " + result.getDevice().getName());
                // Only the first device object seen for an address is cached; later ones for the
                // same address are dropped.
                if (!bleCachesDevices.containsKey(result.getDevice().getAddress())) {
                    bleCachesDevices.put(result.getDevice().getAddress(), result.getDevice());
                }
                // The scan filter matches a single address, so the first result is the target. The
                // timeout is cancelled before connecting so that no 408 follows a successful find.
                scheduledScanFuture.cancel(true);
                onBleDeviceFound(result.getDevice());
                stopDeviceScan();
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.d(TAG, "scanCallback error code : " + errorCode);
                // Closes any held connection and stops the scan before the error is reported.
                clearBleGatt();
                // An error code not listed here is logged but sends nothing to the PWA.
                switch (errorCode) {
                    case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_SCAN", JsErrorConstants.ERROR_CODE_414);
                        break;
                    case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_SCAN", JsErrorConstants.ERROR_CODE_420);
                        break;
                    case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_SCAN", JsErrorConstants.ERROR_CODE_415);
                        break;
                    case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_SCAN", JsErrorConstants.ERROR_CODE_416);
                        break;
                    case ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_SCAN", JsErrorConstants.ERROR_CODE_418);
                        break;
                    case ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY:
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_SCAN", JsErrorConstants.ERROR_CODE_417);
                        break;
                }
            }
        };
        // One callback object serves every connectGatt call, so events from an older and a newer
        // connection arrive here alike.
        bluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.d(GATT_TAG, "onConnectionStateChange status : " + newState);
                // Intermediate states are ignored.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(GATT_TAG, "onConnectionStateChange STATE_CONNECTED");
                    // The GATT handle is stored only here, not from connectGatt's return value.
                    // Every later command therefore reports 511 until this callback has fired.
                    // A connection made earlier is closed, as only the newest one is kept.
                    if (mBluetoothGatt != null && mBluetoothGatt != gatt) {
                        mBluetoothGatt.close();
                    }
                    mBluetoothGatt = gatt;
                    BleConnectMessage bleConnectMessage = new BleConnectMessage(gatt.getDevice().getAddress());
                    updateListener.sendMessageToPWA(new RequestMessageNtoPWA("BLUETOOTH_CONNECT", bleConnectMessage));
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect sends the same BLUETOOTH_CONNECT message as a connect. The PWA
                    // cannot tell them apart from the message type alone. A failed connect attempt
                    // was never stored, so its client is closed here too.
                    clearBleGatt();
                    gatt.close();
                    BleConnectMessage bleConnectMessage = new BleConnectMessage(gatt.getDevice().getAddress());
                    updateListener.sendMessageToPWA(new RequestMessageNtoPWA("BLUETOOTH_CONNECT", bleConnectMessage));
                    Log.d(GATT_TAG, "onConnectionStateChange STATE_DISCONNECTED");
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(GATT_TAG, "onServicesDiscovered GATT_SUCCESS");
                    if (gatt != null) {
                        // Uses the UUID pair from the most recent startDiscoverService call.
                        BluetoothGattService gattService = gatt.getService(UUID.fromString(serviceUUID));
                        // A missing service is reported the same way as a missing characteristic
                        BluetoothGattCharacteristic characteristic = gattService != null
                                ? gattService.getCharacteristic(UUID.fromString(characteristicUUID)) : null;
                        if (characteristic != null) {
                            mCharacteristic = characteristic;
                            updateListener.sendMessageToPWA(
                                    new RequestMessageNtoPWA("BLUETOOTH_DISCOVER_SERVICES",
                                            new PlainJsonResponseMessage(new JSONObject())));
                            Log.d(GATT_TAG, "onServicesDiscovered Characteristic found");
                        } else {
                            Log.d(GATT_TAG, "onServicesDiscovered Characteristic not found");
                            updateListener.sendErrorMessageToPwa("BLUETOOTH_DISCOVER_SERVICES", JsErrorConstants.ERROR_CODE_513);
                        }
                    } else {
                        Log.d(GATT_TAG, "onServicesDiscovered GATT is null");
                        updateListener.sendErrorMessageToPwa("BLUETOOTH_DISCOVER_SERVICES", JsErrorConstants.ERROR_CODE_511);
                    }
                } else if (BluetoothGatt.GATT_FAILURE == status) {
                    Log.d(GATT_TAG, "onServicesDiscovered GATT_FAILURE");
                    updateListener.sendErrorMessageToPwa("BLUETOOTH_DISCOVER_SERVICES", JsErrorConstants.ERROR_CODE_512);
                }
            }

            // Nothing here issues characteristic reads, so this callback only logs.
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.d(GATT_TAG, "onCharacteristicRead status : " + status);
            }

            // The write status is only logged. The PWA receives the peripheral's answer through
            // onCharacteristicChanged instead.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.d(GATT_TAG, "onCharacteristicWrite status : " + status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // The raw notification bytes are turned into a hex string by StringUtils before
                // being sent.
                String response = characteristic.getValue() != null ? StringUtils.getHexStringFromBytes(characteristic.getValue()) : null;
                Log.d(GATT_TAG, "onCharacteristicChanged  response : " + response);
                if (characteristic.getValue() != null) {
                    BleCommandResponseMessage commandResponse = new BleCommandResponseMessage(gatt.getDevice().getAddress(), response);
                    updateListener.sendMessageToPWA(new RequestMessageNtoPWA("BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE", commandResponse));
                } else {
                    updateListener.sendErrorMessageToPwa("BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE", JsErrorConstants.ERROR_CODE_514);
                }
                // After every notification the connection is closed and the handle cleared. Any
                // further command then reports 511 until the device is connected again.
                clearBleGatt();
            }

            // No descriptor reads are made here; this callback only logs.
            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
                Log.d(GATT_TAG, "onDescriptorRead status : " + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                // One success message is sent for the descriptor written by
                // startEnableNotification.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Echoes back, as hex, the descriptor value that was written.
                    String response = StringUtils.getHexStringFromBytes(descriptor.getValue());
                    BleCommandResponseMessage commandResponse = new BleCommandResponseMessage(gatt.getDevice().getAddress(), response);
                    Log.d(GATT_TAG, "onDescriptorWrite GATT_SUCCESS");
                    updateListener.sendMessageToPWA(new RequestMessageNtoPWA("BLUETOOTH_ENABLE_NOTIFICATION", commandResponse));
                } else if (BluetoothGatt.GATT_FAILURE == status) {
                    Log.d(GATT_TAG, "onDescriptorWrite GATT_FAILURE");
                    updateListener.sendErrorMessageToPwa("BLUETOOTH_ENABLE_NOTIFICATION", JsErrorConstants.ERROR_CODE_512);
                }
            }
        };
    }

    /**
     * Checks the address, then the adapter. With scanDevice false, it connects at once to the
     * cached device or to one obtained from the adapter. Otherwise it scans for up to scanPeriod
     * milliseconds first. The outcome arrives through onConnectionStateChange. scanDevice is
     * unboxed, so it must not be null.
     */
    public synchronized void connectBle(String deviceMac, Boolean scanDevice, long scanPeriod) {
        Log.d(TAG, "ConnectBle");
        // Needs colon-separated uppercase hex. For example, AA:BB:CC:DD:EE:FF passes, while the
        // same address in lowercase is rejected with 411.
        if (BluetoothAdapter.checkBluetoothAddress(deviceMac)) {
            // Checked before scanning, since the LE scanner is unavailable while Bluetooth is off.
            if (!isBluetoothOn()) {
                updateListener.sendErrorMessageToPwa("BLUETOOTH_CONNECT", JsErrorConstants.ERROR_CODE_516);
                return;
            }
            if (!scanDevice) {
                BluetoothDevice bluetoothDevice = bleCachesDevices.get(deviceMac);
                if (bluetoothDevice != null) {
                    Log.d(TAG, "ConnectBle - Device found in cache");
                } else {
                    Log.d(TAG, "ConnectBle - Device from remote device ");
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceMac);
                }
                onBleDeviceFound(bluetoothDevice);
            } else {
                Log.d(TAG, "ConnectBle - scanDevices");
                scanDevices(deviceMac, scanPeriod);
            }
        } else {
            updateListener.sendErrorMessageToPwa("BLUETOOTH_CONNECT", JsErrorConstants.ERROR_CODE_411);
        }

    }

    /**
     * The UUID pair is stored before discoverServices is called, so that the callback can look it
     * up. Success, 512 or 513 arrives later through onServicesDiscovered.
     */
    public synchronized void startDiscoverService(String serviceUUID, String characteristicUUID) {
        Log.d(TAG, "startDiscoverService");
        if (!TextUtils.isEmpty(serviceUUID) && !TextUtils.isEmpty(characteristicUUID)) {
            BluetoothGatt gatt = mBluetoothGatt;
            if (gatt != null) {
                this.serviceUUID = serviceUUID;
                this.characteristicUUID = characteristicUUID;
                // A false return is only logged. The PWA then gets no reply for this request.
                boolean success = gatt.discoverServices();
                Log.d(TAG, "startDiscoverService:" + success);
            } else {
                updateListener.sendErrorMessageToPwa("BLUETOOTH_DISCOVER_SERVICES", JsErrorConstants.ERROR_CODE_511);
            }
        } else {
            updateListener.sendErrorMessageToPwa("BLUETOOTH_DISCOVER_SERVICES", JsErrorConstants.ERROR_CODE_412);
        }
    }

    /**
     * Needs a prior successful service discovery, which sets mCharacteristic. The result arrives
     * through onDescriptorWrite.
     */
    public synchronized void startEnableNotification() {
        Log.d(TAG, "enableNotification");
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            BluetoothGattCharacteristic gattCharacteristic = mCharacteristic;
            if (gattCharacteristic != null) {
                // Only the Client Characteristic Configuration descriptor gets the
                // notification-enable value; one GATT write may be pending at a time.
                for (BluetoothGattDescriptor descriptor : gattCharacteristic.getDescriptors()) {
                    if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        continue;
                    }
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    Log.d(TAG, "enableNotification char. Id : " + descriptor.getCharacteristic() + "  service : " + descriptor);
                }
                // Turns on local delivery to onCharacteristicChanged. This is separate from the
                // descriptor write above, which tells the peripheral to send notifications.
                boolean notifySuccess = gatt.setCharacteristicNotification(gattCharacteristic, true);
                Log.d(TAG, "enableNotification noti enabled : " + notifySuccess);
            } else {
                Log.d(TAG, "enableNotification bluetooth gatt is null");
                updateListener.sendErrorMessageToPwa("BLUETOOTH_ENABLE_NOTIFICATION", JsErrorConstants.ERROR_CODE_513);
            }
        } else {
            updateListener.sendErrorMessageToPwa("BLUETOOTH_ENABLE_NOTIFICATION", JsErrorConstants.ERROR_CODE_511);
        }
    }

    /**
     * Writes the command to the characteristic chosen by discovery. An empty or null command
     * reports 413, a missing connection 511, and a missing characteristic 513.
     */
    public synchronized void startWritingCommandWithResponse(String commandData) {
        Log.d(TAG, "startWritingCommand commandData : " + commandData);
        if (!TextUtils.isEmpty(commandData)) {
            BluetoothGatt gatt = mBluetoothGatt;
            if (gatt != null) {
                BluetoothGattCharacteristic gattCharacteristic = mCharacteristic;
                if (gattCharacteristic != null) {
                    // The string itself is stored as bytes; it is not parsed as hex.
                    gattCharacteristic.setValue(commandData);
                    // Default write type, meaning the peripheral acknowledges the write.
                    gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    // The return value is ignored, so a write refused locally sends no message to
                    // the PWA.
                    gatt.writeCharacteristic(gattCharacteristic);
                } else {
                    Log.d(TAG, "startWritingCommand gatt characteristic is null");
                    updateListener.sendErrorMessageToPwa("BLUETOOTH_WRITE_WITH_RESPONSE", JsErrorConstants.ERROR_CODE_513);
                }
            } else {
                Log.d(TAG, "startWritingCommand bluetooth gatt is null");
                updateListener.sendErrorMessageToPwa("BLUETOOTH_WRITE_WITH_RESPONSE", JsErrorConstants.ERROR_CODE_511);
            }
        } else {
            Log.d(TAG, "startWritingCommand command data is null");
            updateListener.sendErrorMessageToPwa("BLUETOOTH_WRITE_WITH_RESPONSE", JsErrorConstants.ERROR_CODE_413);
        }
    }

    /**
     * Starts a low-latency scan matching only deviceAddress. The timeout task fires after
     * scanPeriod milliseconds (for example, 10000 gives 10 seconds). Unless onScanResult has
     * cancelled it first, that task stops the scan and sends 408.
     */
    @SuppressLint("NewApi")
    synchronized private void scanDevices(String deviceAddress, long scanPeriod) {
        if (bluetoothAdapter == null) {
            updateListener.sendErrorMessageToPwa("BLUETOOTH_CONNECT", JsErrorConstants.ERROR_CODE_515);
            return;
        }
        Log.d(TAG, "scanDevices - ScanDevice, Mac 1. : " + deviceAddress);
        ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(deviceAddress).build();
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        bluetoothAdapter.getBluetoothLeScanner().startScan(Collections.singletonList(filter), scanSettings, scanCallback);
        // Stop scanning once the scan period has elapsed without a result, and tell the PWA
        scheduledScanFuture = scheduledExecutorService.schedule(() -> {
            Log.d(TAG, "scanDevices - ScanDevice stopped, scanPeriod : " + scanPeriod);
            stopDeviceScan();
            updateListener.sendErrorMessageToPwa("BLUETOOTH_CONNECT", JsErrorConstants.ERROR_CODE_408);
        }, scanPeriod, TimeUnit.MILLISECONDS);
    }

    /**
     * Called after a scan result, on timeout, from clearBleGatt and from clearMemory. It returns
     * quietly when there is no adapter or no scanner.
     */
    @SuppressLint("NewApi")
    synchronized private void stopDeviceScan() {
        if (bluetoothAdapter == null) {
            return;
        }
        Log.d(TAG, "stopDeviceScan - ScanDevice");
        // There is no scanner, and no scan, while Bluetooth is off.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        scanner.stopScan(scanCallback);
        // Pushes any results the controller still holds to onBatchScanResults, which ignores them.
        scanner.flushPendingScanResults(scanCallback);
    }

    /**
     * The single point where a found or cached device leads to a connection attempt.
     */
    synchronized private void onBleDeviceFound(BluetoothDevice device) {
        Log.d(TAG, "onBleDeviceFound - Device Mac :" + device.getAddress());
        connectDevice(device);
    }

    /**
     * autoConnect is false, so this is one direct connection attempt. From API 23 on, LE transport
     * is requested explicitly so that a dual-mode device is reached over LE. The returned handle
     * is discarded; onConnectionStateChange stores it.
     */
    @SuppressLint("NewApi")
    synchronized private void connectDevice(BluetoothDevice device) {
        Log.d(TAG, "connectDevice - Device Mac :" + device.getAddress());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(application, false, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            device.connectGatt(application, false, bluetoothGattCallback);
        }
    }

    /**
     * Reports false when the adapter is missing, as well as when it is disabled.
     */
    synchronized private Boolean isBluetoothOn() {
        Log.d(TAG, "isBluetoothOn");
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Reports 516 when there is no adapter. An adapter that is already on gets an immediate
     * success reply.
     */
    public synchronized void turnOnBluetooth() {
        Log.d(TAG, "turnOnBluetooth");
        if (bluetoothAdapter == null) {
            updateListener.sendErrorMessageToPwa("BLUETOOTH_TURN_ON", JsErrorConstants.ERROR_CODE_516);
            return;
        }
        // The reply is sent 5 s after enable() and tells whether the adapter actually came on;
        // enable() does nothing for apps targeting API 33 or higher.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            // Give the adapter time to switch on before reporting back
            scheduledExecutorService.schedule(() -> {
                if (!isBluetoothOn()) {
                    updateListener.sendErrorMessageToPwa("BLUETOOTH_TURN_ON", JsErrorConstants.ERROR_CODE_516);
                    return;
                }
                updateListener.sendMessageToPWA(new RequestMessageNtoPWA("BLUETOOTH_TURN_ON", new PlainJsonResponseMessage(new JSONObject())));
            }, 5000, TimeUnit.MILLISECONDS);
        } else {
            updateListener.sendMessageToPWA(new RequestMessageNtoPWA("BLUETOOTH_TURN_ON", new PlainJsonResponseMessage(new JSONObject())));
        }

    }

    /**
     * Sends no reply to the PWA. It does nothing when the adapter is missing or already off.
     */
    public synchronized void turnOffBluetooth() {
        Log.d(TAG, "turnOffBluetooth");
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * After this, updateListener is null, so no further replies can reach the PWA; a running scan
     * and the pending scan timeout or turn-on reply are stopped.
     */
    public void clearMemory() {
        // Must run before the adapter is set to null, because stopDeviceScan needs the adapter to
        // reach the scanner.
        stopDeviceScan();
        // Drops a pending scan timeout or turn-on check. The scheduler cannot be used again
        // afterwards.
        scheduledExecutorService.shutdownNow();
        if (bluetoothAdapter != null) {
            bluetoothAdapter = null;
        }
        if (updateListener != null) {
            updateListener = null;
        }
        // Called after the adapter is null, so the stopDeviceScan inside it returns at once; only
        // the connection is closed.
        clearBleGatt();
    }

    /**
     * Acts only when a connection handle is held: it stops any scan, then closes and forgets the
     * connection. mCharacteristic and the device cache are left as they are.
     */
    private void clearBleGatt() {
        if (mBluetoothGatt != null) {
            stopDeviceScan();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}
