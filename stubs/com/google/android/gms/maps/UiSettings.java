/* Stand-in for Google Maps' UiSettings (see SupportMapFragment): keeps the my-location button flag. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
