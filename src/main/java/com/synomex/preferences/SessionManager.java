package com.synomex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences: the login token and user, the values of the sync header, the
 * password-change flag and the org chosen for grouping contacts. All values are kept as strings.
 */
public class SessionManager {

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The session token sent with every request; empty when nobody is logged in. */
    public String getToken() {
        return preferences.getString("authToken", "");
    }

    public String getUserId() {
        return getString("userId");
    }

    public void setLastMessageSyncUtcDate(String utcDate) {
        putString("lastMessageSyncUtcDate", utcDate);
    }

    public void setPasswordChangeRequired(boolean required) {
        putString("passwordChangeRequired", String.valueOf(required));
    }

    public boolean isPasswordChangeRequired() {
        return Boolean.parseBoolean(getString("passwordChangeRequired"));
    }

    /** The org field tag the contact lists are grouped by ("" for none). */
    public void setOrgId(String orgFieldId) {
        putString("groupByOrgId", orgFieldId);
    }

    public void saveOrg(String orgFieldId, String name) {
        putString("orgName_" + orgFieldId, name);
    }

    public String getOrgNameById(String orgFieldId) {
        return getString("orgName_" + orgFieldId);
    }
}
