/*
 * Declares the Bluetooth calls a web page can make through the JavaScript bridge, on top of the
 * base bridge contract; the implementing class supplies the behavior.
 */
package in.braderel.sdk.ble;

import in.braderel.sdk.base.JsBaseBridge;

public interface BleJsBridge extends JsBaseBridge {
    void connectBleDevice(String deviceAddress, Boolean scanDevice, long scanPeriod);

    void startDiscoverService(String serviceUUID, String characteristicUUID);

    void startEnableNotification();

    void startWriteDataWithResponse(String commandData);

    void startBleDeviceScan(boolean useFilter, String peripheral, long scanPeriod);

    void switchOnBluetooth();

    void turnOnBluetooth();

    void turnOffBluetooth();
}
