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

    // title
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(Bitmap icon) {
        this.icon = icon;
        return this;
    }
}
