/*
 * Holds the logged-in user's session values, loaded from SessionManager on the first getInstance
 * call. refreshSession must be called again before values stored later become visible in memory.
 * Setters that call save write the app-owned values straight back, while setLastMessageSyncDate
 * only changes memory until the next save. onStatementExecuted keeps the in-memory photo fields in
 * step with the User row when a sync feed rewrites it.
 */
package com.synomex.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synomex.App;
import com.synomex.model.ContactRepository;
import com.synomex.preferences.SessionManager;

/**
 * The logged-in user's session. The values the server gives (user, org, theme, rights) are stored
 * by ResponseParser in SessionManager and read here by refreshSession; the values the app changes
 * itself are written back by save().
 */
public class UserSession {

    private static UserSession instance;

    private SessionManager preferences;
    private String userId, orgId, chatBackground, photoKey, photoUpdateDate, photoDownloadDate;
    private int themeId;
    private boolean guest, limited, invite;
    private long lastMessageSyncDate, setupTime;

    /**
     * Synchronized, so concurrent first calls build and load a single instance.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.refreshSession(App.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void refreshSession(Context context) {
        preferences = new SessionManager(context);
        userId = preferences.getString("userId");
        orgId = preferences.getString("orgId");
        // The theme number is parsed as a long and cast to int.
        themeId = (int) number("theme");
        guest = Boolean.parseBoolean(preferences.getString("isGuest"));
        limited = Boolean.parseBoolean(preferences.getString("isLimited"));
        invite = Boolean.parseBoolean(preferences.getString("canInvite"));
        chatBackground = preferences.getString("chatBackground");
        photoKey = preferences.getString("photoKey");
        photoUpdateDate = preferences.getString("photoUpdateDate");
        photoDownloadDate = preferences.getString("photoDownloadDate");
        lastMessageSyncDate = number("lastMessageSyncDate");
        setupTime = number("setupTime");
    }

    /**
     * A missing or non-numeric value gives 0; for example, "12x" reads as 0 rather than throwing.
     */
    private long number(String key) {
        String value = preferences.getString(key);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Writes only the values the app changes itself; server-given values such as userId and orgId
     * are never written from here.
     */
    public void save() {
        preferences.putString("chatBackground", chatBackground);
        preferences.putString("photoKey", photoKey);
        preferences.putString("photoUpdateDate", photoUpdateDate);
        preferences.putString("photoDownloadDate", photoDownloadDate);
        preferences.putString("lastMessageSyncDate", String.valueOf(lastMessageSyncDate));
        preferences.putString("setupTime", String.valueOf(setupTime));
    }

    /**
     * Run after each statement of a sync feed: when it rewrites the current user's row, the photo
     * key and update date are taken from that row.
     */
    public void onStatementExecuted(String statement, SQLiteDatabase database) {
        // The text match is a cheap filter run before any query. matches needs the whole statement
        // to fit, (?s) lets . span line breaks, and \b stops "INSERT OR REPLACE INTO UserSettings"
        // from matching. The statement must also contain the user id in single quotes.
        if (userId == null || !statement.matches("(?s)INSERT OR REPLACE INTO User\\b.*")
                || !statement.contains("'" + userId + "'"))
            return;
        Cursor cursor = database.rawQuery("SELECT profileKey, photoUpdateDate FROM User WHERE userId = ?",
                new String[]{userId});
        try {
            // If the row is missing, the current photo values are kept.
            if (cursor.moveToFirst()) {
                photoKey = cursor.getString(0);
                photoUpdateDate = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
    }

    /** Records the downloaded own photo and its download date. */
    public static void saveUserImage(Context context, String userId, String path, String date) {
        // The image is stored for any user id, but the session's download date changes only for
        // the logged-in user.
        ContactRepository.saveImage(context, userId, path, date);
        UserSession session = getInstance();
        if (session.isCurrentUser(userId)) {
            session.photoDownloadDate = date;
            session.save();
        }
    }

    public boolean isCurrentUser(String id) {
        // A null id is never the current user, even when no user is logged in.
        return id != null && id.equals(userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getOrgId() {
        return orgId;
    }

    /** 2 is the light theme (dark text), 4 the red one. */
    public int getThemeId() {
        return themeId;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean canInvite() {
        return invite;
    }

    public String getChatBackground() {
        return chatBackground;
    }

    public void setChatBackground(String path) {
        chatBackground = path;
        save();
    }

    public String getPhotoKey() {
        return photoKey;
    }

    public String getPhotoUpdateDate() {
        return photoUpdateDate;
    }

    public void setPhotoUpdateDate(String date) {
        photoUpdateDate = date;
        save();
    }

    public String getPhotoDownloadDate() {
        return photoDownloadDate;
    }

    public void setLastMessageSyncDate(long date) {
        // Unlike the other setters, this does not call save, so the date is lost unless save runs
        // before the process ends.
        lastMessageSyncDate = date;
    }

    public void setSetupTime(long time) {
        setupTime = time;
        save();
    }
}
