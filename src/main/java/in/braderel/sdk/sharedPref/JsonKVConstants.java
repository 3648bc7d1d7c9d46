/*
 * Preference key names; the fields are public static but not final, so they can be reassigned.
 */
package in.braderel.sdk.sharedPref;

public class JsonKVConstants {
    public static String KEY_VENDOR_BASE_NAME = "KEY_VENDOR_NAME";
    public static String KEY_VENDOR_BASE_BUILD_NUMBER = "KEY_VENDOR_BUILD_NUMBER";
    public static String KEY_KEEP_ALIVE = "KEY_KEEP_ALIVE";
}
