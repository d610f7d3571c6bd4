// Stand-in for Google Play services' LocationRequest (obfuscated member names as the app calls them).
package com.google.android.gms.location;

public class LocationRequest {

    long interval;
    long fastestInterval;
    float smallestDisplacement;
    int priority;

    // setInterval
    public void a(long millis) {
        interval = millis;
    }

    // setFastestInterval
    public void c(long millis) {
        fastestInterval = millis;
    }

    // setPriority (100 = high accuracy)
    public void a(int priority) {
        this.priority = priority;
    }

    public void setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
    }
}
