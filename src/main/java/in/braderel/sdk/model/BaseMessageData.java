/*
 * Common base for message payloads; each subclass serializes itself to a JSON object through
 * toJson.
 */
package in.braderel.sdk.model;

import org.json.JSONObject;

public abstract class BaseMessageData {

    public abstract JSONObject toJson();
}
