// Stand-in for Google Play services' PolylineOptions (obfuscated member names as the app calls them).
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    float width = 10;
    int color = Color.BLACK;
    List<PatternItem> pattern;
    float zIndex;
    m startCap;
    m endCap;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    // width
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    // color
    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    // pattern
    public PolylineOptions a(List<PatternItem> pattern) {
        this.pattern = pattern;
        return this;
    }

    // zIndex
    public PolylineOptions b(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    // startCap
    public PolylineOptions a(m cap) {
        startCap = cap;
        return this;
    }

    // endCap
    public PolylineOptions b(m cap) {
        endCap = cap;
        return this;
    }

    // getPoints
    public List<LatLng> a() {
        return points;
    }
}
