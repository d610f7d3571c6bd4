// Stand-in for Google Play services' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
