/*
 * Carries one chunk of read data as a Base64 string and serializes it to a JSON object under the
 * key "base64".
 */
package in.braderel.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadChunk extends BaseMessageData {
    private final String base64;

    public ReadChunk(final String base64){
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject jsObject = new JSONObject();
            jsObject.put("base64",getBase64());
            return jsObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when put throws JSONException, so the caller then gets null.
        return null;
    }

    /**
     * The full Base64 text is included, so logging a large chunk through toString prints all of
     * it.
     */
    @Override
    public String toString() {
        return "ReadChunk{" +
                "base64='" + base64 + '\'' +
                '}';
    }
}
