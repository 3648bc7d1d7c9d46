/*
 * Immutable model pairing a peripheral's MAC address with the raw BLE response string; toJson
 * turns it into a two-key JSON object for the shared BaseMessageData message path, and toString
 * gives a readable form for logging.
 */
package in.braderel.sdk.ble.model;

import in.braderel.sdk.model.BaseMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for BLE Command Result response message
 * 'peripheral': '<mac_address_of_peripheral>',
 * 'value': '<ble_response>',
 * */
public class BleCommandResponseMessage extends BaseMessageData {
    private final String peripheralMacAdd;
    private final String bleResponse;

    public BleCommandResponseMessage(String peripheralMacAdd, String bleResponse) {
        this.peripheralMacAdd = peripheralMacAdd;
        this.bleResponse = bleResponse;
    }

    public String getPeripheralMacAdd() {
        return peripheralMacAdd;
    }

    public String getBleResponse() {
        return bleResponse;
    }

    @Override
    public JSONObject toJson() {
        // Keys "peripheral" and "value" follow the message format in the class comment; a
        // JSONException is printed and the method returns null instead of a partial object, so
        // callers must handle null.
        JSONObject json = new JSONObject();

        try {
            json.put("peripheral", getPeripheralMacAdd());
            json.put("value", getBleResponse());

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        return "BleCommandResponseMessage{" +
                "peripheralMacAdd='" + peripheralMacAdd + '\'' +
                ", bleResponse='" + bleResponse + '\'' +
                '}';
    }
}
