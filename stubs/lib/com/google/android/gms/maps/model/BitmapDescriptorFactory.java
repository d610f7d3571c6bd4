// Stand-in for Google Play services' BitmapDescriptorFactory: a marker icon is the bitmap itself.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static Bitmap fromBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
