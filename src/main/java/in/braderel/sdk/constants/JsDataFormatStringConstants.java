/*
 * Names the string keys used when exchanging data with JavaScript: input keys such as module, mime
 * type, byte range, file path and Bluetooth identifiers, plus general keys for data, error, status
 * and timeout, error code and message, shared content, location, and analytics event payloads.
 * Each constant is only a key name; the values carried under these keys are supplied elsewhere.
 */
package in.braderel.sdk.constants;

/**
 * For Input, Output with and from JS.
 */
public class JsDataFormatStringConstants {

    // 'input' with JS
    public static final String STR_MODULE = "module";

    public static final String STR_MIME_TYPE = "mimeType";

    /**
     * Each byte bound has its own key; ERROR_CODE_423 carries the message reporting that these
     * bounds are not correct.
     */
    public static final String STR_START_BYTE = "startByte";
    public static final String STR_END_BYTE = "endByte";
    public static final String STR_PATH = "path";
    public static final String STR_BASE_64 = "base64";
    public static final String STR_IS_FROM_CACHE = "isFromCache";
    public static final String STR_MAX_SIZE = "maxSize";
    public static final String STR_SIZE_IN_BYTES = "sizeInBytes";
    public static final String STR_BLE_SERVICE_ID = "serviceID";
    public static final String STR_BLE_CHARACTERISTIC_ID = "characteristicID";
    public static final String STR_BLE_PERIPHERAL = "peripheral";
    public static final String STR_AMAZON_PAYMENT_URL = "paymentUrl";
    public static final String STR_BLE_DO_SCAN = "doScan";
    public static final String STR_BLE_VALUE = "value";


    //'STRING_STORE' data format
    public static final String STR_DATA_STORE_KEY = "stringKey";

    //General
    public static final String STR_DATA = "data";
    public static final String STR_ERROR = "error";
    public static final String STR_STATUS = "status";
    public static final String STR_TIMEOUT = "timeout";

    //Error
    public static final String STR_ERROR_CODE = "code";
    public static final String STR_ERROR_MESSAGE = "message";

    //Shared data
    public static final String STR_TEXT = "text";
    /**
     * Holds the same string as STR_ERROR_MESSAGE, so in one keyed object an error message and a
     * shared-data message would land on the same entry.
     */
    public static final String STR_DATA_MESSAGE = "message";
    public static final String STR_DATA_LINK = "link";
    public static final String STR_DATA_CONTENT = "content";

    //Location
    public static final String STR_LOCATION_LATITUDE = "latitude";
    public static final String STR_LOCATION_LONGITUDE = "longitude";
    /**
     * Unlike most keys here, this one is snake_case, so it must be matched exactly as written.
     */
    public static final String STR_LOCATION_FROM_MOCK_PROVIDER = "location_from_mock_provider";

    /*
    * CleverTap Initialization Constants
    * */
    public static final String CLEVERTAP_INIT_PAYLOAD = "clevertapInitPayload";
    public static final String ACCEPTED = "ACCEPTED";
    public static final String DENIED = "DENIED";
    /**
     * The key string differs from the constant name; match on the value, not the name.
     */
    public static final String STR_ALERT = "willShowPermissionAlertAgain";

    public static final String BRANCH_PAYLOAD = "branchEventPayload";

    /*
    * CleverTap
    * */
    public static final String EVENT_DATA = "event_data";
    public static final String EVENT_CONFIG = "event_config";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_PARAMS = "event_params";

    public static final String STR_IS_SELFIE = "isSelfie";
}
