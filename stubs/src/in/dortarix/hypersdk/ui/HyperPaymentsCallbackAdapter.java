// Stand-in for the Dortarix payment SDK's callback adapter.
package in.dortarix.hypersdk.ui;

import androidx.annotation.Nullable;

import in.dortarix.hypersdk.data.DortarixResponseHandler;

import org.json.JSONObject;

public abstract class HyperPaymentsCallbackAdapter {

    /**
     * Receives SDK events shaped {"event": NAME, "payload": {...}}.
     */
    public abstract void onEvent(@Nullable JSONObject data, @Nullable DortarixResponseHandler handler);
}
