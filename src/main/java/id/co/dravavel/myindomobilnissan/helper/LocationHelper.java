package id.co.dravavel.myindomobilnissan.helper;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device can give a location: GPS or the network provider is switched on.
 */
public class LocationHelper {
    /** Receives the result of a check: true when a location provider is on. */
    public interface GpsStatusListener {
        void onResult(boolean status);
    }

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void checkLocationSettings(GpsStatusListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listener.onResult(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void checkGpsStatus(GpsStatusListener listener) {
        checkLocationSettings(listener);
    }
}
