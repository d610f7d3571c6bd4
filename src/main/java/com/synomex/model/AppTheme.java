package com.synomex.model;

import com.synomex.core.UserSession;

/**
 * The theme the app is drawn in.
 */
public class AppTheme {

    /** The current theme id (see UserSession.getThemeId). */
    public static int getCurrent() {
        return UserSession.getInstance().getThemeId();
    }
}
