// Stand-in for Google Play services' PatternItem.
package com.google.android.gms.maps.model;

public abstract class PatternItem {

    // length in pixels
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
