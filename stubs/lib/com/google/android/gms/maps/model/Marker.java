// Stand-in for Google Play services' Marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    private LatLng position;
    public final String title;
    /**
     * Unlike the library, a marker icon here is a plain Bitmap, not a BitmapDescriptor.
     */
    public final Bitmap icon;
    private float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
