// Stand-in for Google Play services' GoogleMap (obfuscated member names as the app calls them): keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    // OnMapClickListener
    public interface c_3 {
        void a(LatLng latLng);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public c_3 mapClickListener;
    public OnPolylineClickListener polylineClickListener;
    public boolean trafficEnabled;
    // the whole world, as a new map starts
    public LatLng cameraTarget = new LatLng(0, 0);
    public float cameraZoom = 2;
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    // setOnMapClickListener
    public void a(c_3 listener) {
        mapClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    // clear: removes every marker and polyline
    public void b() {
        markers.clear();
        polylines.clear();
    }

    // setTrafficEnabled
    public void a(boolean enabled) {
        trafficEnabled = enabled;
    }

    // getUiSettings
    public UiSettings c() {
        return uiSettings;
    }

    // getProjection
    public Projection d() {
        return new Projection(cameraTarget, cameraZoom);
    }

    // moveCamera
    public void a(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    // animateCamera: no animation here, the camera just moves
    public void b(CameraUpdate update) {
        a(update);
    }
}
