/*
 * Reads user-facing failure messages from the app's string resources through the stored context,
 * looking each up at call time.
 */
package com.brivono;

import android.content.Context;

import com.cydeTix.R;

public class LocationStringHelper {
    private final Context context;

    public LocationStringHelper(Context context) {
        this.context = context;
    }

    public String gpsIsTurnedOff() {
        return context.getResources().getString(R.string.gps_is_turned_off);
    }

    /**
     * Used when the LocationManager system service cannot be obtained.
     */
    public String hardwareNotAvailable() {
        return context.getResources().getString(R.string.gps_hardware_issue);
    }

    public String nullLocationResult() {
        return context.getResources().getString(R.string.null_location_result);
    }
}
