/*
 * Stand-in for Google Play services' LocationServices (the device's fused location service is not
 * rebuilt here; the real play-services-location needs Google Play services, which the host lacks).
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
