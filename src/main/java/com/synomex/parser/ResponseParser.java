package com.synomex.parser;

import android.content.Context;

import com.synomex.App;
import com.synomex.core.UserSession;
import com.synomex.core.config.FeatureFlags;
import com.synomex.core.integration.Integration;
import com.synomex.dao.IntegrationDao;
import com.synomex.dao.UserSettingsDao;
import com.synomex.preferences.SessionManager;
import com.synomex.service.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the JSON header of a sync feed (or a login reply): "user", "organization" and "config"
 * are objects whose values are stored in SessionManager under their own keys, "integrations" is
 * an array of integration payloads and "settings" the notification settings.
 */
public class ResponseParser {

    private static Context context() {
        return App.getInstance().getApplicationContext();
    }

    /** Stores each value of the object under its key, then reloads the session from them. */
    private static void store(JSONObject values) throws JSONException {
        if (values == null)
            return;
        SessionManager preferences = new SessionManager(context());
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            preferences.putString(key, values.isNull(key) ? null : values.get(key).toString());
        }
        UserSession.getInstance().refreshSession(context());
    }

    /** e.g. "user": {"userId", "orgId", "authToken", "authSecretKey", "isGuest", "isLimited", "canInvite"} */
    public static void parseUserParams(JSONObject header) throws JSONException {
        store(header.optJSONObject("user"));
    }

    /** e.g. "organization": {"orgId"} */
    public static void parseOrganizationParams(JSONObject header) throws JSONException {
        store(header.optJSONObject("organization"));
    }

    /** Each payload is merged into the current user's stored integration, or added. */
    public static void parseIntegrationParams(JSONObject header) throws Exception {
        JSONArray integrations = header.optJSONArray("integrations");
        for (int i = 0; integrations != null && i < integrations.length(); i++) {
            IntegrationDao dao = new IntegrationDao(context(), integrations.getJSONObject(i));
            Integration integration = dao.getIntegration();
            integration.setAuthUserId(UserSession.getInstance().getUserId());
            if (integration.getId() > 0)
                dao.update();
            else
                integration.setId(dao.insert());
        }
    }

    /**
     * e.g. "config": {"theme", "canCreateGroup", "canCreateBroadcast", "restrictedList",
     * "restrictedUserIds" [], "messagingRestricted", "hiddenFieldKeys" [], "appVersion", "imageList" []}
     */
    public static void parseConfigParams(JSONObject header) throws JSONException {
        store(header.optJSONObject("config"));
        AppConfig.load(header.optJSONObject("config"));
        FeatureFlags.hiddenFieldKeys = FeatureFlags.list("hiddenFieldKeys");
    }

    public static void parseSettingsParams(JSONObject header) {
        UserSettingsDao.saveFromJson(context(), header.optJSONObject("settings"));
    }
}
