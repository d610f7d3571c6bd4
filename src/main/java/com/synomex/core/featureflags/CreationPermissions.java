package com.synomex.core.featureflags;

import com.synomex.utils.AppUtils;

/**
 * Whether the user may create groups and broadcasts, as the sync header's "config" says.
 */
public class CreationPermissions {

    public static boolean canCreateGroup() {
        return Boolean.parseBoolean(AppUtils.getPreference("canCreateGroup"));
    }

    public static boolean canCreateBroadcast() {
        return Boolean.parseBoolean(AppUtils.getPreference("canCreateBroadcast"));
    }
}
