/*
 * Defines the error codes reported to JavaScript, each as an android.util.Pair whose first element
 * is the integer code and whose second is the human-readable message. Codes are grouped by area:
 * general and activity errors, permission, Bluetooth scan and GATT failures, file path and
 * byte-range checks, base64 conversion, and Bluetooth availability. The private message strings
 * are reachable only through the pairs built from them.
 */
package in.braderel.sdk.constants;

import android.util.Pair;

/**
 * Callers read a pair's code from its first field and its message from its second field; every
 * pair here is a static final built once when the class loads.
 */
public class JsErrorConstants {

    /**
     * -----------ERROR TAGS--------------
     */
    private static final String ERROR_STR_SOMETHING_WENT_WRONG = "Something went wrong or the error stack";
    private static final String ERROR_STR_UN_KNOWN_MESSAGE = "un-known message";
    private static final String ERROR_STR_USER_PRESSED_BACK = "User pressed back";
    private static final String ERROR_STR_TIMEOUT = "Timeout";
    private static final String ERROR_STR_INVALID_QR_CODE = "Invalid QR Code";
    private static final String ERROR_STR_PERMISSION_DENIED = "Permission denied";
    private static final String ERROR_BLUETOOTH_NOT_AVAILABLE = "Bluetooth UNAVAILABLE";
    private static final String ERROR_BLUETOOTH_PERMISSION_DENIED = "Bluetooth Permission Denied";

    private static final String ERROR_TOKENS_UPDATE = "Error Update Token";


    /**
     * -----------ERROR CODES--------------
     * <p>
     * ------General / Intent/Activity ERRORS--------
     */
    public static final Pair<Integer, String> ERROR_CODE_500 = Pair.create(500, ERROR_STR_SOMETHING_WENT_WRONG);

    public static final Pair<Integer, String> ERROR_CODE_501 = Pair.create(501, ERROR_STR_UN_KNOWN_MESSAGE);

    /**
     * Here 308 stands for the user backing out, not an HTTP redirect.
     */
    public static final Pair<Integer, String> ERROR_CODE_308 = Pair.create(308, ERROR_STR_USER_PRESSED_BACK);
    public static final Pair<Integer, String> ERROR_CODE_408 = Pair.create(408, ERROR_STR_TIMEOUT);
    public static final Pair<Integer, String> ERROR_CODE_502 = Pair.create(502, ERROR_STR_INVALID_QR_CODE);


    /**
     * --------ERRORS for Permission----------
     */
    public static final Pair<Integer, String> ERROR_CODE_403 = Pair.create(403, ERROR_STR_PERMISSION_DENIED);

    /**
     * ------BLE and File Errors---------------
     */
    public static final Pair<Integer, String> ERROR_CODE_411 = Pair.create(411, "Peripheral mac add is not correct.");
    public static final Pair<Integer, String> ERROR_CODE_412 = Pair.create(412, "ServiceUUid or CharacteristicUUID is null or empty.");
    public static final Pair<Integer, String> ERROR_CODE_413 = Pair.create(413, "Command value is null or empty."); // value
    /**
     * Codes 414 to 418 and 420 map the scan-failure reasons named in the trailing comments; 419 is
     * not assigned.
     */
    public static final Pair<Integer, String> ERROR_CODE_414 = Pair.create(414, "Fails to start scan as BLE scan with the same settings is already started by the app."); // SCAN_FAILED_ALREADY_STARTED
    public static final Pair<Integer, String> ERROR_CODE_415 = Pair.create(415, "Fails to start scan due an internal error."); // SCAN_FAILED_INTERNAL_ERROR
    public static final Pair<Integer, String> ERROR_CODE_416 = Pair.create(416, "Fails to start power optimized scan as this feature is not supported."); // SCAN_FAILED_FEATURE_UNSUPPORTED
    public static final Pair<Integer, String> ERROR_CODE_417 = Pair.create(417, "Fails to start scan as application tries to scan too frequently."); // SCAN_FAILED_SCANNING_TOO_FREQUENTLY
    public static final Pair<Integer, String> ERROR_CODE_418 = Pair.create(418, "Fails to start scan as it is out of hardware resources."); // SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES
    /**
     * This message repeats the scan-failure constant name instead of a sentence like its
     * neighbours.
     */
    public static final Pair<Integer, String> ERROR_CODE_420 = Pair.create(420, "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED."); // SCAN_FAILED_APPLICATION_REGISTRATION_FAILED

    /**
     * Codes 421 to 423 cover file input: a null or empty path, a path that does not exist, and a
     * bad byte range.
     */
    public static final Pair<Integer, String> ERROR_CODE_421 = Pair.create(421, "File path is null or empty.");
    public static final Pair<Integer, String> ERROR_CODE_422 = Pair.create(422, "File path doesn't exist.");
    public static final Pair<Integer, String> ERROR_CODE_423 = Pair.create(423, "Start Byte or End Byte are not correct.");

    /**
     * Codes 511 to 516 report Bluetooth GATT and adapter failures, from a null handle to Bluetooth
     * not being enabled.
     */
    public static final Pair<Integer, String> ERROR_CODE_511 = Pair.create(511, "BluetoothGatt is null.");
    public static final Pair<Integer, String> ERROR_CODE_512 = Pair.create(512, "BluetoothGatt.GATT_FAILURE.");
    public static final Pair<Integer, String> ERROR_CODE_513 = Pair.create(513, "BluetoothGattCharacteristic is null.");
    public static final Pair<Integer, String> ERROR_CODE_514 = Pair.create(514, "Bluetooth command write response is null.");
    public static final Pair<Integer, String> ERROR_CODE_515 = Pair.create(515, "Bluetooth Adapter is null.");
    public static final Pair<Integer, String> ERROR_CODE_516 = Pair.create(516, "Bluetooth is not enabled");

    /**
     * 521 is a failure during base64 conversion; 522 is a null or empty base64 string held in
     * memory.
     */
    public static final Pair<Integer, String> ERROR_CODE_521 = Pair.create(521, "Error occurred while converting to base64.");
    public static final Pair<Integer, String> ERROR_CODE_522 = Pair.create(522, "Base64 String is null or empty in memory.");

    public static final Pair<Integer, String> ERROR_CODE_531 = Pair.create(531, ERROR_BLUETOOTH_PERMISSION_DENIED);
    /**
     * 532 and 541 share the same message string, so only the integer code tells them apart.
     */
    public static final Pair<Integer, String> ERROR_CODE_532 = Pair.create(532, ERROR_BLUETOOTH_NOT_AVAILABLE);

    public static final Pair<Integer, String> ERROR_CODE_541 = Pair.create(541, ERROR_BLUETOOTH_NOT_AVAILABLE);

}
