// Stand-in for Google Play services' VisibleRegion.
package com.google.android.gms.maps.model;

public class VisibleRegion {

    // latLngBounds
    public final LatLngBounds e;

    public VisibleRegion(LatLngBounds bounds) {
        e = bounds;
    }
}
