// Stand-in for Google Play services' Polyline (obfuscated member names as the app calls them).
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {

    public final List<LatLng> points;
    public List<PatternItem> pattern;
    private int color;
    public boolean clickable;
    private Object tag;

    public Polyline(PolylineOptions options) {
        points = options.points;
        color = options.color;
        pattern = options.pattern;
    }

    // setClickable
    public void a(boolean clickable) {
        this.clickable = clickable;
    }

    // setTag
    public void a(Object tag) {
        this.tag = tag;
    }

    // getColor
    public int b() {
        return color;
    }

    // setColor
    public void a(int color) {
        this.color = color;
    }

    // setPattern; null draws a solid line
    public void a(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    // getTag
    public Object c() {
        return tag;
    }
}
