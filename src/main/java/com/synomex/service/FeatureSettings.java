package com.synomex.service;

import com.synomex.App;
import com.synomex.preferences.SessionManager;

/** Feature switches of the server's config (stored by ResponseParser); getConfig() reads them. */
public class FeatureSettings {

    private static final FeatureSettings config = new FeatureSettings();

    public static FeatureSettings getConfig() {
        return config;
    }

    /** "userFieldsHidden": off unless the server turns it on. */
    public boolean isUserFieldsHidden() {
        return Boolean.parseBoolean(value("userFieldsHidden"));
    }

    /** "favoritesEnabled": on unless the server turns it off. */
    public boolean isFavoritesEnabled() {
        return !"false".equals(value("favoritesEnabled"));
    }

    private static String value(String key) {
        return new SessionManager(App.getInstance().getApplicationContext()).getString(key);
    }
}
