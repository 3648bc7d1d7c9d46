/*
 * Chooses a location provider once at construction, the fused one when Play services report
 * success and the LocationManager one otherwise, and registers itself as that provider's listener.
 * getLocation stores the caller's callback and starts the lookup, and the listener methods pass
 * each outcome straight to that callback, so getLocation must run before the provider reports
 * anything.
 */
package com.brivono;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationHelper implements LocationProvider.Listener {
    private final LocationProvider locationProvider;
    private LocationResultCallback locationResultCallback;

    public LocationHelper(Context context, LocationStringHelper locationStringHelper) {
        // Only ConnectionResult.SUCCESS counts; any other status, such as a Play services update
        // still being needed, falls back to NormalLocationProvider.
        if (isGooglePlayServicesAvailable(context)) {
            locationProvider = new FusedLocationProvider(context, locationStringHelper, this);
        } else {
            locationProvider = new NormalLocationProvider(context, locationStringHelper, this);
        }
    }

    public void getLocation(LocationResultCallback callback) {
        // Replaces any earlier callback, so after a second call every result, including late ones
        // from the first lookup, goes to the newer caller.
        locationResultCallback = callback;
        locationProvider.getLocation();
    }

    public void cleanUpResources() {
        locationProvider.cleanUpResources();
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        int googlePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (googlePlayServicesCheck) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSuccess(LocationData locationData) {
        locationResultCallback.onSuccess(locationData);
    }

    @Override
    public void onFailure(String debugMessage, int statusCode) {
        locationResultCallback.onFailure(debugMessage, statusCode);
    }

    @Override
    public void resolve(PendingIntent intent) {
        locationResultCallback.resolve(intent);
    }
}
