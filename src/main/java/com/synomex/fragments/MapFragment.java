/*
 * Lets the user move the place held in the static NewMapActivity.mapData. onViewCreated asks the
 * child map for its GoogleMap. onMapReady puts a marker at the current place and replaces mapData
 * on each tap. The Done button sends whatever mapData holds at that moment back as the result.
 * mapData must be set before the map is ready.
 */
package com.synomex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synomex.NewMapActivity;
import com.synomex.core.MapData;
import com.pakguardresident.R;

/**
 * Shows the place of NewMapActivity.mapData on a map, where a tap picks another place; Done
 * returns it to the caller of NewMapActivity.start (request code 2300) under the "mapData" extra.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        view.findViewById(R.id.button_map_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // mapData is read when Done is tapped, not when the view is made, so the last
                // tapped place is what gets returned.
                data.putExtra("mapData", NewMapActivity.mapData);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is a child fragment with id map in fragment_map; its GoogleMap arrives later in
        // onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng place = new LatLng(NewMapActivity.mapData.getLatitude(), NewMapActivity.mapData.getLongitude());
        final Marker marker = googleMap.addMarker(new MarkerOptions().position(place));
        // Zoom 16 shows the area around the marker at street level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
        // A tap on the map picks that place instead.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MapData picked = NewMapActivity.mapData;
                // MapData is replaced, not changed, and the new value keeps the old id and server
                // URL with only the coordinates changed.
                NewMapActivity.mapData = new MapData(picked.getId(), latLng.latitude, latLng.longitude, picked.getServerUrl());
                // The same marker is moved, so only one marker is ever on the map.
                marker.setPosition(latLng);
            }
        });
    }
}
