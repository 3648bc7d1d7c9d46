/*
 * Wraps a single media file path as a message payload that serializes to a JSON object with one
 * "path" entry.
 */
package in.braderel.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPathMessage extends BaseMessageData {

    private final String path;

    public MediaPathMessage(final String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns null if put throws JSONException; a null path makes org.json drop the key, leaving
     * an empty object.
     */
    @Override
    public JSONObject toJson() {
        final JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("path", getPath());
            return jsObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String toString() {
        return "MediaPathMessage{" +
                "path='" + path + '\'' +
                '}';
    }
}
