// Stand-in for Google Play services' RoundCap (obfuscated name as the app calls it).
package com.google.android.gms.maps.model;

public class m {
}
