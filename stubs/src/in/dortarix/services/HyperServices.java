// Stand-in for the Dortarix payment SDK's HyperServices. No payment backend or SDK screen exists
// in this build: initiate is acknowledged, every process request is answered with a failed
// "process_result" event, and no payment is ever completed.
package in.dortarix.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import in.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class HyperServices {

    private static final String TAG = "HyperServices";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // set by initiate, dropped by terminate
    @Nullable
    private volatile HyperPaymentsCallbackAdapter callback;

    public HyperServices(FragmentActivity activity) {
        Objects.requireNonNull(activity, "activity");
    }

    /**
     * Nothing to fetch: this build has no payment assets.
     */
    public static void preFetch(Context context, JSONObject params) {
        Objects.requireNonNull(context, "context");
    }

    /**
     * Keeps the callback and answers it with an "initiate_result" event on the main thread.
     */
    public void initiate(FragmentActivity activity, JSONObject request, HyperPaymentsCallbackAdapter callback) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(callback, "callback");
        this.callback = callback;
        JSONObject payload = replyPayload(request, "initiate");
        put(payload, "error", false);
        deliver(callback, event("initiate_result", payload));
    }

    /**
     * Answers through the kept callback with a failed "process_result" event. Without a kept
     * callback (before initiate or after terminate) nothing is answered.
     */
    public void process(FragmentActivity activity, JSONObject request) {
        Objects.requireNonNull(activity, "activity");
        HyperPaymentsCallbackAdapter cb = callback;
        if (cb == null) {
            Log.w(TAG, "process called before initiate or after terminate; ignored");
            return;
        }
        JSONObject inner = request == null ? null : request.optJSONObject("payload");
        String action = inner == null ? "" : inner.optString("action");
        JSONObject payload = replyPayload(request, action);
        put(payload, "error", true);
        put(payload, "errorCode", "UNAVAILABLE");
        put(payload, "errorMessage", "Payments are not available in this build");
        put(payload, "status", "failed");
        put(payload.optJSONObject("payload"), "status", "failed");
        deliver(cb, event("process_result", payload));
    }

    /**
     * Drops the callback; events not yet delivered are dropped too.
     */
    public void terminate() {
        callback = null;
    }

    /**
     * No SDK screen is ever open, so the back press is never consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    // {"requestId", "service", "payload": {"action"}} echoed from the request
    private static JSONObject replyPayload(@Nullable JSONObject request, String action) {
        JSONObject payload = new JSONObject();
        if (request != null) {
            put(payload, "requestId", request.optString("requestId"));
            put(payload, "service", request.optString("service"));
        }
        JSONObject inner = new JSONObject();
        put(inner, "action", action);
        put(payload, "payload", inner);
        return payload;
    }

    private static JSONObject event(String name, JSONObject payload) {
        JSONObject event = new JSONObject();
        put(event, "event", name);
        put(event, "payload", payload);
        return event;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // posts to the main thread; skipped if the callback was dropped or replaced meanwhile
    private void deliver(HyperPaymentsCallbackAdapter cb, JSONObject event) {
        mainHandler.post(() -> {
            if (callback == cb) {
                cb.onEvent(event, null);
            }
        });
    }
}
