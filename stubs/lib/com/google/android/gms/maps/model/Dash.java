// Stand-in for Google Play services' Dash.
package com.google.android.gms.maps.model;

public class Dash extends PatternItem {

    public Dash(float length) {
        super(length);
    }
}
