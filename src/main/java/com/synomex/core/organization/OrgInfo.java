/*
 * Captures the session's orgId once, when from() runs, and keeps it unchanged, so a later change
 * in the session needs a fresh from() call.
 */
package com.synomex.core.organization;

import android.content.Context;

import com.synomex.preferences.SessionManager;

/**
 * The organization the user is logged in to.
 */
public class OrgInfo {

    private final String orgId;

    private OrgInfo(String orgId) {
        this.orgId = orgId;
    }

    public static OrgInfo from(Context context) {
        return new OrgInfo(new SessionManager(context).getString("orgId"));
    }

    public String getOrgId() {
        return orgId;
    }
}
