/*
 * Lists the command and module names that JavaScript sends to select a native action: string-store
 * read and write, utility actions, permission checks, token requests, analytics SDK initialization
 * and events, file reading and selection, QR scanning, opening app settings and Bluetooth
 * operations. The names mix upper-case underscored, camelCase and lower-case styles, so each value
 * must be used exactly as written.
 */
package in.braderel.sdk.constants;

public class JsInterfaceConstants {

    /*
     * STRING
     * STRING_STORE module constants
     */
    public static final String STR_STRING_READ_KEY = "READ_STRING_KEY";
    public static final String STR_STRING_WRITE_KEY = "WRITE_STRING_KEY";

    /*
     * UTILITY
     */
    public static final String STR_EXIT = "exit";
    public static final String STR_HARDWARE_BACK = "hardwareBack";
    public static final String STR_OPEN_LINK = "openLink";
    public static final String STR_SHARE = "share";

    /*
     * PROMPT
     */
    public static final String STR_PERMISSION_STATUS_ACCEPTED = "ACCEPTED";
    /**
     * These two values equal ACCEPTED and DENIED in JsDataFormatStringConstants.
     */
    public static final String STR_PERMISSION_STATUS_DENIED = "DENIED";


    /*
     * CHALO TOKEN
     */
    public static final String STR_CHALO_TOKEN = "CHALO_TOKEN";
    public static final String STR_REQUIRE_CHALO_TOKEN = "REQUIRE_CHALO_TOKEN";
    public static final String STR_GET_CHALO_TOKEN = "GET_CHALO_TOKEN";

    /**
     * Permission related constants.
     */
    public static final String STR_CHECK_PERMISSION = "CHECK_PERMISSION";
    public static final String STR_GET_PERMISSION = "GET_PERMISSION";
    public static final String STR_CAMERA = "CAMERA";
    public static final String STR_GET_LOCATION = "GET_LOCATION";

    // Branch custom event type.
    public static final String SEND_BRANCH_EVENT = "sendbranchcustomevent";

    // SDK initialization
    public static final String INITIALIZE_PLOTLINE = "plotlineInit";
    /**
     * Both SDK initialization names are camelCase, unlike the upper-case command names elsewhere
     * in this class.
     */
    public static final String INITIALIZE_CLEVERTAP = "clevertapInit";

    // Send CleverTap event
    public static final String SEND_CLEVERTAP_EVENT = "sendEvent";

    /*
     * MODULE
     */
    public static final String STR_MODULE_BLUETOOTH = "BLUETOOTH";

    /*
     * FILE
     */
    public static final String STR_READ_FILE = "READ_FILE";
    /**
     * Initiate, chunk and terminate are three distinct names, each separate from STR_READ_FILE.
     */
    public static final String STR_READ_FILE_INITIATE = "READ_FILE_INITIATE";
    public static final String STR_READ_FILE_CHUNK = "READ_FILE_CHUNK";
    public static final String STR_READ_FILE_TERMINATE = "READ_FILE_TERMINATE";
    public static final String STR_SELECT_FILE = "SELECT_FILE";

    public static final String STR_SCAN_QR = "SCAN_QR";
    public static final String OPEN_APP_SETTINGS =
            "OPEN_APP_SETTINGS";

    // Ble
    public static final String BLE_CONNECT = "BLUETOOTH_CONNECT";
    /**
     * BLE_SCAN is the lower-case "ble", a different string from BLE_BLUETOOTH_SCAN, so the two are
     * not interchangeable.
     */
    public static final String BLE_SCAN = "ble";
    public static final String BLE_BLUETOOTH_WRITE_WITH_RESPONSE = "BLUETOOTH_WRITE_WITH_RESPONSE";
    public static final String BLE_BLUETOOTH_ENABLE_NOTIFICATION = "BLUETOOTH_ENABLE_NOTIFICATION";
    public static final String BLE_BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE = "BLUETOOTH_ON_CHARACTERISTIC_VALUE_CHANGE";
    public static final String BLE_BLUETOOTH_DISCOVER_SERVICES = "BLUETOOTH_DISCOVER_SERVICES";
    /**
     * Turning Bluetooth on and off are separate commands rather than one toggle with a flag.
     */
    public static final String BLE_BLUETOOTH_TURN_ON = "BLUETOOTH_TURN_ON";
    public static final String BLE_BLUETOOTH_TURN_OFF = "BLUETOOTH_TURN_OFF";
    public static final String BLE_BLUETOOTH_SCAN = "BLUETOOTH_SCAN";


}
