/*
 * Immutable permission result that toJson turns into a JSON object with the keys module, status
 * and willShowPermissionAlertAgain, for sending as message data; toString gives a readable dump of
 * the same three fields.
 */
package in.braderel.sdk.permission.model;

import in.braderel.sdk.model.BaseMessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionResponse extends BaseMessageData {

    private final String moduleName;
    private final String permissionStatus;
    /**
     * Whether the permission prompt can still be shown again; it goes into the JSON unchanged.
     */
    private final boolean willShowPermissionAlertAgain;

    public PermissionResponse(String moduleName, String permissionStatus, boolean willShowPermissionAlertAgain) {
        this.moduleName = moduleName;
        this.permissionStatus = permissionStatus;
        this.willShowPermissionAlertAgain = willShowPermissionAlertAgain;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getPermissionStatus() {
        return permissionStatus;
    }

    public boolean isWillShowPermissionAlertAgain() {
        return willShowPermissionAlertAgain;
    }


    @Override
    public JSONObject toJson() {
        // Stays null until built, so the method returns null rather than a partial object if any
        // put throws.
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            // Android's JSONObject.put drops the key when given a null value, so a null module or
            // status yields an object without that key.
            dataJson.put("module", getModuleName());
            dataJson.put("status", getPermissionStatus());
            dataJson.put("willShowPermissionAlertAgain", isWillShowPermissionAlertAgain());

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dataJson;
    }

    @Override
    public String toString() {
        return "PermissionResponse{" +
                "moduleName='" + moduleName + '\'' +
                ", permissionStatus='" + permissionStatus + '\'' +
                ", willShowPermissionAlertAgain=" + willShowPermissionAlertAgain +
                '}';
    }
}
