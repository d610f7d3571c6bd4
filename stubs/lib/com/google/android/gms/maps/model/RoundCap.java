// Stand-in for Google Play services' RoundCap.
package com.google.android.gms.maps.model;

public class RoundCap {
}
