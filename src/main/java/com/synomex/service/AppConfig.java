package com.synomex.service;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * App-wide settings: where the servers are, and the theme values of the server's config (colour
 * strings for Color.parseColor; empty or null leaves the screen's own colour).
 */
public class AppConfig {

    /** Base URL of the app's server; tests and the start point it at the stub server. */
    public static String serverUrl = "https://api.pakguardresident.com/";

    /** Base of the Google Directions API; the output format and the query follow it. */
    public static String directionsUrl = "https://maps.googleapis.com/maps/api/directions/";

    public static String toolbarColor;
    public static String headerColor;
    public static String themeColor;
    public static JSONObject themeSettings;

    /** Takes the theme values from the "config" object of a sync header. */
    public static void load(JSONObject config) {
        if (config == null) {
            return;
        }
        toolbarColor = config.optString("toolbarColor", null);
        headerColor = config.optString("headerColor", null);
        themeColor = config.optString("themeColor", null);
        themeSettings = config.optJSONObject("themeSettings");
        if (!TextUtils.isEmpty(themeColor)) {
            ThemeSettings.primaryColor = Color.parseColor(themeColor);
        }
    }
}
