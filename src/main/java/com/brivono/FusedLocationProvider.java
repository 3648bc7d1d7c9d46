/*
 * Looks up the device location through the Play services fused provider, first checking that
 * location settings allow a high-accuracy request. If the check fails with a resolvable error, the
 * fix-up PendingIntent goes to the listener; any other failure is reported as GPS being off. On
 * success it starts updates on the main looper and also asks for the last known location, and a
 * non-null result from either path goes to the listener and then stops the updates. Because this
 * object is itself the LocationCallback, onLocationResult and cleanUpResources work on the same
 * registration.
 */
package com.brivono;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

/**
 * Extends LocationCallback so the same instance can be passed to both requestLocationUpdates and
 * removeLocationUpdates.
 */
public class FusedLocationProvider extends LocationCallback implements LocationProvider {
    private final LocationStringHelper locationStringHelper;
    private final SettingsClient settingsClient;
    private final LocationProvider.Listener listener;
    private final FusedLocationProviderClient fusedLocationProviderClient;

    public FusedLocationProvider(Context context, LocationStringHelper locationStringHelper, Listener listener) {
        this.listener = listener;
        this.locationStringHelper = locationStringHelper;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(context);
    }

    @Override
    public void getLocation() {
        final LocationSettingsRequest request =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(LocationConstants.getLocationRequest())
                        .build();
        final Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(request);
        task.addOnFailureListener(e -> {
            // A ResolvableApiException means the user can change the settings; the caller gets the
            // resolution intent so it can launch that dialog.
            if (e instanceof ResolvableApiException) {
                final ResolvableApiException resolvable = (ResolvableApiException) e;
                final PendingIntent resolution = resolvable.getResolution();
                listener.resolve(resolution);
            } else {
                listener.onFailure(locationStringHelper.gpsIsTurnedOff(),LocationConstants.BAD_REQUEST);
            }
        }).addOnSuccessListener(locationSettingsResponse -> {
            // Updates are started before reading the last location so that, when no cached fix
            // exists, an answer still arrives through onLocationResult.
            requestLocation();
            final Task<Location> locationTask = fusedLocationProviderClient.getLastLocation();
            locationTask.addOnSuccessListener(location -> {
                // A null last location is not reported as failure; the running updates are left to
                // supply the answer.
                if(location != null) {
                    listener.onSuccess(LocationConstants.transformLocationToLocationData(location));
                    cleanUpResources();
                }
            }).addOnFailureListener(e
                    -> listener.onFailure(e.getLocalizedMessage(), LocationConstants.BAD_REQUEST));
        });
    }

    @Override
    public void cleanUpResources() {
        // Passing this removes the registration made in requestLocation; a later update no longer
        // reaches onLocationResult.
        fusedLocationProviderClient.removeLocationUpdates(this);
    }

    @Override
    public void onLocationResult(@NonNull LocationResult locationResult) {
        super.onLocationResult(locationResult);
        final Location location = locationResult.getLastLocation();
        if(location!=null) {
            listener.onSuccess(LocationConstants.transformLocationToLocationData(location));
        } else {
            listener.onFailure(locationStringHelper.nullLocationResult() , LocationConstants.BAD_REQUEST);
        }
        // Runs after success and after failure alike, so each getLocation yields at most one
        // update before updates stop.
        cleanUpResources();
    }

    private void requestLocation() {
        // Callbacks run on the main thread, whatever thread called getLocation.
        fusedLocationProviderClient.requestLocationUpdates(LocationConstants.getLocationRequest(), this, Looper.getMainLooper());
    }
}
