// Stand-in for Google Play services' LocationServices.
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    /**
     * Unlike Play services, the returned client only checks the GPS provider.
     */
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
