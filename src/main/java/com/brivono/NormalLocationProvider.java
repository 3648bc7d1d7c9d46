/*
 * Finds the device location through the platform LocationManager and its GPS provider when Play
 * services are unavailable. getLocation reports a failure if the service is missing or location is
 * off; otherwise it starts continuous GPS updates and a one-shot current-location request
 * together. Whichever answers first reports to the listener and calls cleanUpResources, which
 * removes the updates and cancels the shared CancellationSignal. The other path sees the cancelled
 * signal and stays silent. Any exception raised during setup, such as a SecurityException when
 * location permission is missing, is reported as a failure carrying its message.
 */
package com.brivono;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;

public class NormalLocationProvider implements LocationListener, LocationProvider {
    private final LocationStringHelper locationStringHelper;
    private final Listener listener;
    /**
     * Null when getSystemService returns no LocationManager; getLocation then reports
     * hardwareNotAvailable instead of starting requests.
     */
    @Nullable
    private final LocationManager locationManager;
    private final Context context;
    @Nullable
    private CancellationSignal currentLocationSignal;

    public NormalLocationProvider(Context context, LocationStringHelper locationStringHelper, Listener listener) {
        this.locationStringHelper = locationStringHelper;
        this.listener = listener;

        locationManager = ContextCompat.getSystemService(context, LocationManager.class);
        this.context = context;
    }

    @Override
    public void getLocation() {
        try {
            if (locationManager != null) {
                final boolean isLocationServiceEnabled = LocationManagerCompat.isLocationEnabled(locationManager);
                if(isLocationServiceEnabled) {
                    // Starts continuous GPS updates as well as a one-shot current-location
                    // request. The first result of either is the answer and ends both.
                    requestLocation();
                    // A fresh signal is made on each call, and the lambda captures this local one,
                    // so it checks its own request even if a later call replaces the field.
                    final CancellationSignal signal = new CancellationSignal();
                    currentLocationSignal = signal;
                    LocationManagerCompat.getCurrentLocation(locationManager, LocationManager.GPS_PROVIDER,
                            signal, ContextCompat.getMainExecutor(context), location -> {
                                // Cancelled means an update from requestLocation already answered
                                // and cleaned up, so this late result is dropped.
                                if (signal.isCanceled()) return;
                                if (location == null) {
                                    listener.onFailure(locationStringHelper.nullLocationResult(), LocationConstants.BAD_REQUEST);
                                    cleanUpResources();
                                } else {
                                    listener.onSuccess(LocationConstants.transformLocationToLocationData(location));
                                    cleanUpResources();
                                }
                            });
                } else {
                    listener.onFailure(locationStringHelper.gpsIsTurnedOff(), LocationConstants.BAD_REQUEST);
                }
            } else {
                listener.onFailure(locationStringHelper.hardwareNotAvailable(), LocationConstants.BAD_REQUEST);
            }
        } catch (Exception e) {
            // The message may be null for exceptions created without one.
            listener.onFailure(e.getMessage(), LocationConstants.BAD_REQUEST);
        }
    }

    private void requestLocation() {
        // Asks for fixes no more often than every 2000 ms and 10 m of movement; this overload
        // delivers callbacks on the calling thread's Looper.
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                LocationConstants.MIN_TIME_BW_UPDATES,
                LocationConstants.MIN_DISTANCE_CHANGE_FOR_UPDATES,
                this
        );
    }

    @Override
    public void cleanUpResources() {
        locationManager.removeUpdates(this);
        // Cancelling also stops a pending getCurrentLocation and makes any result still on its way
        // be ignored by both callbacks.
        if (currentLocationSignal != null) currentLocationSignal.cancel();
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // Drops an update that arrives after the one-shot request has already answered.
        if (currentLocationSignal != null && currentLocationSignal.isCanceled()) return;
        if (location != null) {
            listener.onSuccess(LocationConstants.transformLocationToLocationData(location));
        } else {
            listener.onFailure(locationStringHelper.nullLocationResult(), LocationConstants.BAD_REQUEST);
        }
        cleanUpResources();
    }

    /**
     * No-op; only location fixes decide the result.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
