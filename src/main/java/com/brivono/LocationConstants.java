package com.brivono;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;

public class LocationConstants {
    /**
     * 1000 * 2 = 2000 ms.
     */
    public static final long MIN_TIME_BW_UPDATES = 1000 * 2; // 2 seconds
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    //status code for failures
    public static int BAD_REQUEST = 400;

    /**
     * Keeps only latitude, longitude and the mock-provider flag. Callers check the location for
     * null first.
     */
    public static LocationData transformLocationToLocationData(Location location) {
        return new LocationData(location.getLatitude(), location.getLongitude(), location.isFromMockProvider());
    }

    // Create a LocationRequest object determines the rules about how the location will be determined and queried.
    public static LocationRequest getLocationRequest() {
        // Create the location request to start receiving updates
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // Type of location to be fetched
        locationRequest.setInterval(MIN_TIME_BW_UPDATES); // The desired interval for active location updates, in milliseconds.
        // Fastest interval equals the interval, so updates arrive no more often than every 2000
        // ms.
        locationRequest.setFastestInterval(MIN_TIME_BW_UPDATES); // to set fastest interval for location updates, in milliseconds.
        locationRequest.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES); // Minimum distance changed to get location update

        return locationRequest;
    }
}
