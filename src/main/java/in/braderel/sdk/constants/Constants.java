/*
 * Holds one shared integer constant: the HTTP status code for a bad request.
 */
package in.braderel.sdk.constants;

public class Constants {

    public static int BAD_REQUEST = 400;

}
