package com.synomex.service;

import com.synomex.utils.AppUtils;

/** Feature switches of the server's config (stored by ResponseParser); getConfig() reads them. */
public class FeatureSettings {

    private static final FeatureSettings config = new FeatureSettings();

    public static FeatureSettings getConfig() {
        return config;
    }

    /** "userFieldsHidden": off unless the server turns it on. */
    public boolean isUserFieldsHidden() {
        return Boolean.parseBoolean(AppUtils.getPreference("userFieldsHidden"));
    }

    /** "favoritesEnabled": on unless the server turns it off. */
    public boolean isFavoritesEnabled() {
        return !"false".equals(AppUtils.getPreference("favoritesEnabled"));
    }
}
