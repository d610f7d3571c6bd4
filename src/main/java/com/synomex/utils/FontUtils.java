/*
 * Loads the app typeface from assets on first use and keeps it in a static field, so later calls
 * and each bold variant build on that same Typeface.
 */
package com.synomex.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app typeface, read once from assets/fonts/DejaVuSans.ttf.
 */
public class FontUtils {

    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return typeface;
    }

    public static Typeface getBoldFont(Context context) {
        return Typeface.create(getTypeface(context), Typeface.BOLD);
    }
}
