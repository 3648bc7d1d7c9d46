/*
 * Immutable model carrying only the MAC address of the peripheral to connect to, serialized by
 * toJson as a one-key JSON object.
 */
package in.braderel.sdk.ble.model;

import in.braderel.sdk.model.BaseMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for BLE Connect message
 * 'peripheral': '<mac_address_of_peripheral>'
 * */
public class BleConnectMessage extends BaseMessageData {
    private final String peripheralMacAdd;

    public BleConnectMessage(String peripheralMacAdd) {
        this.peripheralMacAdd = peripheralMacAdd;
    }

    public String getPeripheralMacAdd() {
        return peripheralMacAdd;
    }

    @Override
    public JSONObject toJson() {
        // Builds {"peripheral": mac}; if put throws, the error is printed and null is returned, so
        // the caller gets no object rather than an empty one.
        JSONObject json = new JSONObject();

        try {
            json.put("peripheral", getPeripheralMacAdd());

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        return "BleConnectMessage{" +
                "peripheralMacAdd='" + peripheralMacAdd + '\'' +
                '}';
    }
}
