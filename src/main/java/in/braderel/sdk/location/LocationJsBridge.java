/*
 * Declares the bridge contract that adds a location request, getLocation, to the base JavaScript
 * bridge.
 */
package in.braderel.sdk.location;

import in.braderel.sdk.base.JsBaseBridge;

public interface LocationJsBridge extends JsBaseBridge {

    void getLocation();
}
