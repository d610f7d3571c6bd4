package com.synomex.core.featureflags;

import com.synomex.App;
import com.synomex.preferences.SessionManager;

/**
 * Whether the user may create groups and broadcasts, as the sync header's "config" says.
 */
public class CreationPermissions {

    private static boolean allowed(String key) {
        return Boolean.parseBoolean(new SessionManager(App.getInstance().getApplicationContext()).getString(key));
    }

    public static boolean canCreateGroup() {
        return allowed("canCreateGroup");
    }

    public static boolean canCreateBroadcast() {
        return allowed("canCreateBroadcast");
    }
}
