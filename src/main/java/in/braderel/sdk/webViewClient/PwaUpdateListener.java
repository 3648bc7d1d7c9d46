/*
 * Callback for sending a request message, or an action's error as an integer-and-string pair, to
 * the PWA.
 */
package in.braderel.sdk.webViewClient;

import android.util.Pair;

import in.braderel.sdk.model.RequestMessageNtoPWA;

public interface PwaUpdateListener {
    void sendMessageToPWA(RequestMessageNtoPWA requestMessage);

    void sendErrorMessageToPwa(String action, Pair<Integer, String> error);
}
