package com.synomex.utils;

import android.util.Log;

/**
 * The app's log: one debug and one error method.
 */
public class Logger {

    private static final String TAG = "App";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
