/*
 * Builds the outgoing envelope for the web side: a message name plus either a data payload or an
 * error. The two constructors keep those cases apart by setting one and nulling the other. toJson
 * checks that the message is non-empty and that one of the two is present, then returns the
 * serialized JSON text.
 */
package in.braderel.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type bound guarantees that data has a toJson method returning a JSONObject.
 */
public class RequestMessageNtoPWA<T extends BaseMessageData> {

    private final String message;
    private final T data;
    /**
     * At most one of data and error is set, because each constructor assigns one and nulls the
     * other.
     */
    private final ErrorMessage error;

    public RequestMessageNtoPWA(final String message,
                                final T data){
        this.message = message;
        this.data = data;
        this.error = null;
    }
    public RequestMessageNtoPWA(final String message,
                                final ErrorMessage error){
        this.message = message;
        this.data = null;
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public String toJson() throws JSONException {
        // TextUtils.isEmpty treats null and "" alike, so either one throws NullPointerException
        // before any JSON is built.
        if(TextUtils.isEmpty(message)){
            throw new NullPointerException("message cannot be null");
        }
        final JSONObject jsObject = new JSONObject();
        jsObject.put("message", message);
        // Data takes priority when present; if the data constructor was given null, error is also
        // null and the else branch throws IllegalStateException.
        if (data != null) {
            jsObject.put("data",data.toJson());
        } else if(error != null){
            jsObject.put("error",error.toJson());
        }else{
            throw new IllegalStateException(message+"message should consist either data or error");
        }
        // Returns the serialized text rather than the JSONObject itself.
        return jsObject.toString();
    }

    @Override
    public String toString() {
        return "RequestMessageNtoPWA{" +
                "message='" + message + '\'' +
                ", data=" + data +
                ", error=" + error +
                '}';
    }
}
