// Stand-in for Google Play services' MarkerOptions.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class MarkerOptions {

    LatLng position;
    String title;
    Bitmap icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Takes a Bitmap; the library takes a BitmapDescriptor.
     */
    public MarkerOptions icon(Bitmap icon) {
        this.icon = icon;
        return this;
    }
}
