/*
 * Stand-in for the Places SDK's entry point, which was retired and is in no release served here.
 * The app creates its two clients and never uses them, so these calls do nothing.
 */
package com.google.android.gms.location.places;

import android.app.Activity;

public final class Places {
    private Places() {
    }

    public static void getGeoDataClient(Activity activity, Object options) {
    }

    public static void getPlaceDetectionClient(Activity activity, Object options) {
    }
}
