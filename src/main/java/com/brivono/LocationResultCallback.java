/*
 * Mirrors LocationProvider.Listener for callers of LocationHelper: success, failure or a settings
 * resolution intent.
 */
package com.brivono;

import android.app.PendingIntent;

public interface LocationResultCallback {
    void onSuccess(LocationData locationData);
    void onFailure(String debugMessage, int statusCode);
    void resolve(PendingIntent intent);
}
