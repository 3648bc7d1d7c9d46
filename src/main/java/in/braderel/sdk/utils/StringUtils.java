/*
 * Small String helpers: a null-or-empty test and byte-to-hex formatting.
 */
package in.braderel.sdk.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String param) {
        return (param == null || param.isEmpty());
    }

    public static String getHexStringFromBytes(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte aByte : bytes) {
            // Negative bytes print as unsigned values, so -1 gives FF.
            hex.append(String.format("%02X" , aByte));
        }

        return hex.toString();
    }

}
