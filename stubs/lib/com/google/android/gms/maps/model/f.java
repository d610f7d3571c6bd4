// Stand-in for Google Play services' Gap (obfuscated name as the app calls it).
package com.google.android.gms.maps.model;

public class f extends PatternItem {

    public f(float length) {
        super(length);
    }
}
