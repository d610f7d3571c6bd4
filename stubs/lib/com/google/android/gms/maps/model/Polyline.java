// Stand-in for Google Play services' Polyline.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {

    public final List<LatLng> points;
    public List<PatternItem> pattern;
    private int color;
    public boolean clickable;
    private Object tag;

    /**
     * Width, z-index and caps of the options are dropped; real polylines keep them.
     */
    public Polyline(PolylineOptions options) {
        points = options.points;
        color = options.color;
        pattern = options.pattern;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    // A null pattern draws a solid line.
    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    public Object getTag() {
        return tag;
    }
}
