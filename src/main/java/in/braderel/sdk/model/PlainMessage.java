/*
 * Wraps a text message as a payload that serializes to a JSON object under the key "text".
 */
package in.braderel.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainMessage extends BaseMessageData {
    private final String message;

    public PlainMessage(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject jsObject = new JSONObject();
            // A null message is written as JSONObject.NULL because put with a plain null would
            // remove the key; this way the output is {"text":null} rather than {}.
            if (message == null) {
                jsObject.put("text", JSONObject.NULL);
            } else {
                jsObject.put("text", getMessage());
            }
            return jsObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when put throws JSONException, in which case the caller receives null
        // instead of an object.
        return null;
    }

    @Override
    public String toString() {
        return "PlainMessage{" +
                "message='" + message + '\'' +
                '}';
    }
}
