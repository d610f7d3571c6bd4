package com.synomex.service;

import android.graphics.Color;

/** Theme colours from the server's config; the defaults are the app's own (color_primary). */
public class ThemeSettings {

    public static int primaryColor = Color.parseColor("#00695C");
}
