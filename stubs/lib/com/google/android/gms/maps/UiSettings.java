// Stand-in for Google Play services' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean zoomControlsEnabled;

    // setZoomControlsEnabled
    public void c(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
