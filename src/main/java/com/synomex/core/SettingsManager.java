package com.synomex.core;

import android.content.Context;

/**
 * Keeps the current user's notification settings in memory once they are stored.
 */
public class SettingsManager {

    private static SettingsManager instance;
    private UserSettings settings;

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null)
            instance = new SettingsManager();
        return instance;
    }

    public void saveSettings(UserSettings settings) {
        this.settings = settings;
    }
}
