/*
 * Holds one user's notification settings for one org, as a row of NotificationSettings. Each
 * channel (desktop, push, email) has an on/off flag and two strings, one for users and one for
 * groups. save lets UserSettingsDao choose between insert and update by whether the object already
 * has a row id.
 */
package com.synomex.core;

import android.content.Context;

import com.synomex.dao.UserSettingsDao;

/**
 * A user's notification settings in one org (a row of NotificationSettings).
 */
public class UserSettings {

    /**
     * 0 means the settings have no stored row yet; save sets it from the insert result.
     */
    private long id;
    private String userId;
    private String orgId;
    private int snooze;
    private boolean notifications;
    private boolean desktopSetting;
    private String desktopSettingsUsers;
    private String desktopSettingsGroups;
    private boolean pushSetting;
    private String pushSettingsUsers;
    private String pushSettingsGroups;
    private boolean emailSetting;
    private String emailSettingsUsers;
    private String emailSettingsGroups;
    private boolean emailDigest;
    private int digestInterval;
    private boolean emailReply;
    private int replyTime;

    /** Stores the settings: a new row when they have no id yet, else an update of theirs. */
    public void save(Context context) throws Exception {
        // The DAO is given this object and reads its fields when it inserts or updates.
        UserSettingsDao dao = new UserSettingsDao(context, this);
        if (id == 0) {
            int newId = dao.insert();
            // When the insert returns 0 or less, id stays 0, so the next save tries another insert
            // rather than an update.
            if (newId > 0)
                id = newId;
        } else {
            // Exceptions from the DAO are passed on to the caller, as the throws clause allows.
            dao.update();
        }
    }

    public long getId() {
        return id;
    }

    /**
     * Setting a non-zero id makes the next save an update of that row instead of an insert.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getSnooze() {
        return snooze;
    }

    public void setSnooze(int snooze) {
        this.snooze = snooze;
    }

    /**
     * The general notifications switch, kept separately from the three per-channel flags.
     */
    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public boolean isDesktopSetting() {
        return desktopSetting;
    }

    public void setDesktopSetting(boolean desktopSetting) {
        this.desktopSetting = desktopSetting;
    }

    public String getDesktopSettingsUsers() {
        return desktopSettingsUsers;
    }

    public void setDesktopSettingsUsers(String desktopSettingsUsers) {
        this.desktopSettingsUsers = desktopSettingsUsers;
    }

    public String getDesktopSettingsGroups() {
        return desktopSettingsGroups;
    }

    public void setDesktopSettingsGroups(String desktopSettingsGroups) {
        this.desktopSettingsGroups = desktopSettingsGroups;
    }

    public boolean isPushSetting() {
        return pushSetting;
    }

    public void setPushSetting(boolean pushSetting) {
        this.pushSetting = pushSetting;
    }

    public String getPushSettingsUsers() {
        return pushSettingsUsers;
    }

    public void setPushSettingsUsers(String pushSettingsUsers) {
        this.pushSettingsUsers = pushSettingsUsers;
    }

    public String getPushSettingsGroups() {
        return pushSettingsGroups;
    }

    public void setPushSettingsGroups(String pushSettingsGroups) {
        this.pushSettingsGroups = pushSettingsGroups;
    }

    public boolean isEmailSetting() {
        return emailSetting;
    }

    public void setEmailSetting(boolean emailSetting) {
        this.emailSetting = emailSetting;
    }

    public String getEmailSettingsUsers() {
        return emailSettingsUsers;
    }

    public void setEmailSettingsUsers(String emailSettingsUsers) {
        this.emailSettingsUsers = emailSettingsUsers;
    }

    public String getEmailSettingsGroups() {
        return emailSettingsGroups;
    }

    public void setEmailSettingsGroups(String emailSettingsGroups) {
        this.emailSettingsGroups = emailSettingsGroups;
    }

    /**
     * Along with digestInterval, one of the email options; it is stored next to emailSetting but
     * separately from it.
     */
    public boolean isEmailDigest() {
        return emailDigest;
    }

    public void setEmailDigest(boolean emailDigest) {
        this.emailDigest = emailDigest;
    }

    public int getDigestInterval() {
        return digestInterval;
    }

    public void setDigestInterval(int digestInterval) {
        this.digestInterval = digestInterval;
    }

    public boolean isEmailReply() {
        return emailReply;
    }

    public void setEmailReply(boolean emailReply) {
        this.emailReply = emailReply;
    }

    public int getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(int replyTime) {
        this.replyTime = replyTime;
    }
}
