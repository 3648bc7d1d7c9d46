package in.braderel.sdk.model;

import android.util.Pair;

import in.braderel.sdk.constants.JsDataFormatStringConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The error of a message to the PWA, made from a JsErrorConstants pair of code and message.
 */
public class ErrorMessage {
    private final int code;
    private final String message;

    public ErrorMessage(Pair<Integer, String> error) {
        this.code = error.first;
        this.message = error.second;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject jsObject = new JSONObject();
        jsObject.put(JsDataFormatStringConstants.STR_ERROR_CODE, code);
        jsObject.put(JsDataFormatStringConstants.STR_ERROR_MESSAGE, message);
        return jsObject;
    }

    @Override
    public String toString() {
        return "ErrorMessage{code=" + code + ", message='" + message + "'}";
    }
}
