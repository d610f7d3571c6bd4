// Stand-in for Google Play services' Dash (obfuscated name as the app calls it).
package com.google.android.gms.maps.model;

public class e extends PatternItem {

    public e(float length) {
        super(length);
    }
}
