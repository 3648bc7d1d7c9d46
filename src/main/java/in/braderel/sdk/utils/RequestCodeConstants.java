/*
 * Shared request code value, 100, held in a reassignable public static field.
 */
package in.braderel.sdk.utils;

public class RequestCodeConstants {
    public static int REQUEST_CODE = 100;
}
