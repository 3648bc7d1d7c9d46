/*
 * Declares bridge calls, extending JsBaseBridge: initializeClevertap takes JSON params,
 * initializePlotline takes an account ID, sendAppEvents sends a named event with data and config,
 * and sendBranchEvent sends raw JSON.
 */
package in.braderel.sdk.analytics;

import in.braderel.sdk.base.JsBaseBridge;
import in.braderel.sdk.model.ClevertapEventData;
import in.braderel.sdk.model.EventConfig;

import org.json.JSONObject;

public interface AnalyticsJsBridge extends JsBaseBridge {
    void initializeClevertap(JSONObject params);

    void initializePlotline(String accountId);

    void sendAppEvents(String name, ClevertapEventData data, EventConfig eventConfig);

    void sendBranchEvent(JSONObject data);
}
