/*
 * Carries a destination's id, coordinates and post URL between screens as a Parcelable. The fields
 * are set only through the constructor, or left at 0 and null by the empty constructor.
 */
package com.synomex.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A destination to track: its id, position and the URL the live location is posted to.
 */
public class MapData implements Parcelable {

    private int id;
    private double latitude, longitude;
    private String serverUrl;

    public MapData() {
    }

    public MapData(int id, double latitude, double longitude, String serverUrl) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.serverUrl = serverUrl;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, double, double, String) must match the reads in createFromParcel.
        dest.writeInt(id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(serverUrl);
    }

    public static final Creator<MapData> CREATOR = new Creator<MapData>() {
        @Override
        public MapData createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first readDouble becomes the
            // latitude and the second the longitude, in the order they were written.
            return new MapData(in.readInt(), in.readDouble(), in.readDouble(), in.readString());
        }

        @Override
        public MapData[] newArray(int size) {
            return new MapData[size];
        }
    };
}
