/*
 * Contract for one location lookup: getLocation starts it, Listener gets the outcome,
 * cleanUpResources stops updates.
 */
package com.brivono;

import android.app.PendingIntent;

public interface LocationProvider {

    void getLocation();

    void cleanUpResources();

    interface Listener {
        void onSuccess(LocationData locationData);
        void onFailure(String debugMessage, int statusCode);
        void resolve(PendingIntent intent);
    }
}
