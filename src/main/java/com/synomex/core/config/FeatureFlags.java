package com.synomex.core.config;

import com.synomex.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Switches the server sends in the "config" object of the sync header (stored by ResponseParser).
 */
public class FeatureFlags {

    /** Keys of the user fields the contact screen leaves out; filled by ResponseParser. */
    public static Collection<String> hiddenFieldKeys = list("hiddenFieldKeys");

    /** The stored JSON array of strings under key, or an empty list. */
    public static ArrayList<String> list(String key) {
        ArrayList<String> items = new ArrayList<>();
        String stored = AppUtils.getPreference(key);
        try {
            JSONArray array = new JSONArray(stored == null ? "[]" : stored);
            for (int i = 0; i < array.length(); i++)
                items.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static boolean isRestrictedListEnabled() {
        return Boolean.parseBoolean(AppUtils.getPreference("restrictedList"));
    }

    /** The users the member picker is limited to, as quoted SQL literals: 'u1','u2'. */
    public static String getRestrictedUserIds() {
        StringBuilder ids = new StringBuilder();
        for (String id : list("restrictedUserIds")) {
            ids.append(ids.length() == 0 ? "'" : ",'").append(id.replace("'", "''")).append("'");
        }
        return ids.toString();
    }

    public static boolean isMessagingRestricted() {
        return Boolean.parseBoolean(AppUtils.getPreference("messagingRestricted"));
    }
}
