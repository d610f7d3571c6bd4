package com.synomex.constants;

/**
 * Fixed names used across the app.
 */
public class AppConstants {

    /** Folder names under the app's storage path. */
    public static class Folders {
        public static final String BASE = "Synomex";
        public static final String PROFILE_PHOTOS = "Profile Pictures";
    }
}
