/*
 * Persists notification settings for one user within one org through the content provider and
 * mirrors them into the SettingsManager cache. saveFromJson looks up the signed-in session's row,
 * overwrites it with server JSON, saves it and then caches it. The instance methods insert and
 * update write the held settings and refresh the cache only when the provider reports success.
 * Flags are stored as the text true or false and parsed back with Boolean.parseBoolean. The
 * per-channel user and group lists are stored as JSON array text.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.core.SettingsManager;
import com.synomex.core.UserSession;
import com.synomex.core.UserSettings;
import com.synomex.database.DatabaseContract.SettingsContract;
import com.synomex.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class UserSettingsDao extends BaseDao {
    /**
     * The settings that insert, update and toContentValues write. insert and update return early
     * when it is null, and toContentValues expects it to be set.
     */
    UserSettings settings;

    public UserSettingsDao(Context context, UserSettings settings) {
        super(context);
        this.settings = settings;
    }

    /**
     * @param context   the context
     * @param userId    the id of the user
     * @param userOrgId the id of the org/network
     * @return the stored settings, or null if none were found
     */
    public static UserSettings findSettings(Context context, String userId, String userOrgId) {
        // An empty user or org id throws here and is caught below, so the method returns null,
        // just as it does when no row matches or the query fails. Only the first matching row is
        // read, and firstSettingsFromCursor closes the cursor.
        try {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userOrgId))
                throw new NullPointerException("user id is null or empty");

            Cursor cursor = context
                    .getContentResolver()
                    .query(SettingsContract.contentUri,
                            null,
                            "userID =? AND orgID =? ",
                            new String[]{userId, userOrgId}, null);
            return firstSettingsFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the row at the cursor's current position; the caller moves and closes the cursor.
     * Boolean.parseBoolean is true only for the text true in any case, so null or any other text
     * reads as false. The users and groups columns hold JSON array text.
     */
    public static UserSettings cursorToSettings(Cursor cursor) {
        UserSettings settings = new UserSettings();
        settings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        settings.setUserId(cursor.getString(cursor.getColumnIndex("userID")));
        settings.setOrgId(cursor.getString(cursor.getColumnIndex("orgID")));
        settings.setSnooze(cursor.getInt(cursor.getColumnIndex("snooze")));
        settings.setNotifications(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notifications"))));
        settings.setDesktopSetting(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("desktopSetting"))));
        settings.setDesktopSettingsUsers(cursor.getString(cursor.getColumnIndex("desktopSettingsUsers")));
        settings.setDesktopSettingsGroups(cursor.getString(cursor.getColumnIndex("desktopSettingsGroups")));
        settings.setPushSetting(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("pushSetting"))));
        settings.setPushSettingsUsers(cursor.getString(cursor.getColumnIndex("pushSettingsUsers")));
        settings.setPushSettingsGroups(cursor.getString(cursor.getColumnIndex("pushSettingsGroups")));
        settings.setEmailSetting(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("emailSetting"))));
        settings.setEmailSettingsUsers(cursor.getString(cursor.getColumnIndex("emailSettingsUsers")));
        settings.setEmailSettingsGroups(cursor.getString(cursor.getColumnIndex("emailSettingsGroups")));
        settings.setEmailDigest(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("emailDigest"))));
        settings.setDigestInterval(cursor.getInt(cursor.getColumnIndex("digestInterval")));
        settings.setEmailReply(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("emailReply"))));
        settings.setReplyTime(cursor.getInt(cursor.getColumnIndex("replyTime")));
        return settings;

    }

    /**
     * Update the current user's settings, or create them, from the json parameter
     * and save them
     */
    public static void saveFromJson(Context context, JSONObject settingsJSON) {
        // Returns without any change when the JSON or session is missing, or when the session
        // lacks a user or org id. Errors while reading or saving are printed, not thrown.
        try {

            UserSession session = UserSession.getInstance();

            if (settingsJSON == null || session == null)
                return;

            if (TextUtils.isEmpty(session.getUserId()) || TextUtils.isEmpty(session.getOrgId()))
                return;

            // Reusing the stored settings keeps their id; a new UserSettings is used when none
            // exist.
            UserSettings settings = findSettings(context, session.getUserId(), session.getOrgId());

            if (settings == null)
                settings = new UserSettings();

            JSONObject pushSettings, emailSettings, desktopSettings;
            JSONArray emailSingleUsers, emailGroupUsers, desktopSingleUsers, desktopGroupUsers, pushGroupUsers, pushSingleUsers;

            boolean notifications = AppUtils.getBoolean(settingsJSON, "notifications");
            int snooze = AppUtils.getInt(settingsJSON, "snooze");

            boolean desktopOn = AppUtils.getBoolean(settingsJSON, "desktop");
            // The casts expect an object and arrays under these keys. A value of another type
            // throws ClassCastException, which is caught below, and then nothing is saved.
            desktopSettings = (JSONObject) AppUtils.getValue(settingsJSON, "desktopSettings");
            desktopSingleUsers = (JSONArray) AppUtils.getValue(desktopSettings, "single");
            desktopGroupUsers = (JSONArray) AppUtils.getValue(desktopSettings, "groups");

            boolean pushOn = AppUtils.getBoolean(settingsJSON, "push");
            pushSettings = (JSONObject) AppUtils.getValue(settingsJSON, "pushSettings");
            pushSingleUsers = (JSONArray) AppUtils.getValue(pushSettings, "single");
            pushGroupUsers = (JSONArray) AppUtils.getValue(pushSettings, "groups");


            boolean emailOn = AppUtils.getBoolean(settingsJSON, "email");
            emailSettings = (JSONObject) AppUtils.getValue(settingsJSON, "emailSettings");
            emailSingleUsers = (JSONArray) AppUtils.getValue(emailSettings, "single");
            emailGroupUsers = (JSONArray) AppUtils.getValue(emailSettings, "groups");

            boolean emailDigest = AppUtils.getBoolean(settingsJSON, "emailDigest");
            int digestInterval = AppUtils.getInt(settingsJSON, "digestInterval");

            boolean emailReply = AppUtils.getBoolean(settingsJSON, "emailReply");
            int replyTime = AppUtils.getInt(settingsJSON, "replyTime");

            // Every field is overwritten from the JSON rather than merged, so a key missing from
            // the JSON takes whatever default AppUtils returns.
            settings.setUserId(session.getUserId());
            settings.setOrgId(session.getOrgId());
            settings.setNotifications(notifications);
            settings.setSnooze(snooze);

            settings.setDesktopSetting(desktopOn);
            // A missing list is stored as an empty JSON array, "[]", so these columns always hold
            // array text.
            settings.setDesktopSettingsUsers(desktopSingleUsers == null ? new JSONArray().toString() : desktopSingleUsers.toString());
            settings.setDesktopSettingsGroups(desktopGroupUsers == null ? new JSONArray().toString() : desktopGroupUsers.toString());

            settings.setPushSetting(pushOn);
            settings.setPushSettingsUsers(pushSingleUsers == null ? new JSONArray().toString() : pushSingleUsers.toString());
            settings.setPushSettingsGroups(pushGroupUsers == null ? new JSONArray().toString() : pushGroupUsers.toString());

            settings.setEmailSetting(emailOn);
            settings.setEmailSettingsUsers(emailSingleUsers == null ? new JSONArray().toString() : emailSingleUsers.toString());
            settings.setEmailSettingsGroups((emailGroupUsers == null ? new JSONArray() : emailGroupUsers).toString());

            settings.setEmailDigest(emailDigest);
            settings.setDigestInterval(digestInterval);
            settings.setEmailReply(emailReply);
            settings.setReplyTime(replyTime);

            settings.save(context);

            // The cache is updated after save, so if save throws, the cache keeps the old values.
            SettingsManager.getInstance(context).saveSettings(settings);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row as settings, or null for a null or empty cursor or a failed read, and
     * closes any non-null cursor.
     */
    private static UserSettings firstSettingsFromCursor(Cursor cursor) {
        UserSettings settings = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    settings = cursorToSettings(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return settings;
    }

    public UserSettings getSettings() {
        return settings;
    }


    /**
     * Returns the new row id from the URI, cast to int, or -1. The cache is refreshed only when
     * the provider returned a URI. The id is not copied back onto the settings, so reload them
     * before calling update.
     */
    public int insert() throws Exception {
        if (settings == null)
            return -1;

        Uri uri = getContext().getContentResolver().insert(SettingsContract.contentUri, toContentValues());

        if (uri != null) {
            SettingsManager.getInstance(getContext()).saveSettings(getSettings());
            return (int) ContentUris.parseId(uri);
        }

        return -1;
    }

    /**
     * Matches by _id, so the settings need the id of a stored row, such as one from findSettings.
     * The cache is refreshed only when at least one row changed.
     */
    public void update() throws Exception {
        if (settings == null)
            return;

        int updated = getContext().getContentResolver().update(
                SettingsContract.contentUri
                , toContentValues()
                , "_id =?"
                , new String[]{String.valueOf(settings.getId())}
        );
        if (updated > 0)
            SettingsManager.getInstance(getContext()).saveSettings(getSettings());
    }

    /**
     * Generate the content values for this settings instance
     *
     * @return content values
     */
    public ContentValues toContentValues() {
        // _id is omitted, so the provider assigns it on insert and an update leaves it unchanged.
        // Flags are written as the text true or false, which cursorToSettings reads back with
        // Boolean.parseBoolean.
        ContentValues values = new ContentValues();

        values.put("userID", settings.getUserId());
        values.put("orgID", settings.getOrgId());
        values.put("snooze", settings.getSnooze());
        values.put("notifications", String.valueOf(settings.isNotifications()));
        values.put("desktopSetting", String.valueOf(settings.isDesktopSetting()));
        values.put("desktopSettingsUsers", settings.getDesktopSettingsUsers());
        values.put("desktopSettingsGroups", settings.getDesktopSettingsGroups());
        values.put("pushSetting", String.valueOf(settings.isPushSetting()));
        values.put("pushSettingsUsers", settings.getPushSettingsUsers());
        values.put("pushSettingsGroups", settings.getPushSettingsGroups());
        values.put("emailSetting", String.valueOf(settings.isEmailSetting()));
        values.put("emailSettingsUsers", settings.getEmailSettingsUsers());
        values.put("emailSettingsGroups", settings.getEmailSettingsGroups());
        values.put("emailDigest", String.valueOf(settings.isEmailDigest()));
        values.put("digestInterval", settings.getDigestInterval());
        values.put("emailReply", String.valueOf(settings.isEmailReply()));
        values.put("replyTime", settings.getReplyTime());

        return values;
    }
}
