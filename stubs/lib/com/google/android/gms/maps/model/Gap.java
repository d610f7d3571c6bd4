// Stand-in for Google Play services' Gap.
package com.google.android.gms.maps.model;

public class Gap extends PatternItem {

    public Gap(float length) {
        super(length);
    }
}
