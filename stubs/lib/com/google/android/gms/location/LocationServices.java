// Stand-in for Google Play services' LocationServices (obfuscated member names as the app calls them).
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    // getSettingsClient
    public static SettingsClient a(Activity activity) {
        return new SettingsClient(activity);
    }
}
