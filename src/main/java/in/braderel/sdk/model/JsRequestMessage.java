/*
 * Decodes the outer envelope of a message from the web side: a required "message" string and an
 * optional "data" object whose JSON text is handed to JsRequestData.fromJson. The private
 * constructor makes fromJson the only way to build one.
 */
package in.braderel.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsRequestMessage {
    private final JsRequestData jsRequestData;
    private final String message;

    public String getMessage() {
        return message;
    }

    public JsRequestData getJsRequestData(){
        return jsRequestData;
    }

    private JsRequestMessage(final String message, final JsRequestData jsRequestData){
        this.message = message;
        this.jsRequestData=jsRequestData;
    }

    /**
     * A null argument fails on isEmpty and an empty one throws NullPointerException explicitly;
     * malformed JSON or a missing "message" key raises JSONException, which is printed and
     * rethrown, unlike JsRequestData.fromJson, which returns null.
     */
    public static JsRequestMessage fromJson(final String json) throws JSONException {
        if(json.isEmpty()){
            throw new NullPointerException("Data is empty");
        }
        try {
            final JSONObject jsObject = new JSONObject(json);
            // optString turns a "data" object into its JSON text and a missing key into "", which
            // JsRequestData.fromJson maps to null, so jsRequestData may be null even when parsing
            // succeeds.
            final JsRequestData jsRequestData = JsRequestData.fromJson(jsObject.optString("data"));
            final String message = jsObject.getString("message");

            return new JsRequestMessage(message,jsRequestData);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
