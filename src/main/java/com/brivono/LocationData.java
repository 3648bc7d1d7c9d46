package com.brivono;

/**
 * A location fix as the callers receive it: coordinates and whether a mock provider gave it.
 */
public class LocationData {
    private final double latitude;
    private final double longitude;
    private final boolean isFromMockProvider;

    public LocationData(double latitude, double longitude, boolean isFromMockProvider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.isFromMockProvider = isFromMockProvider;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isFromMockProvider() {
        return isFromMockProvider;
    }
}
