/*
 * Defines the app's SQLite schema as an ordered array of CREATE statements and runs them all when
 * the database is first made. Most tables are keyed by an auto-increment _id, and UNIQUE pairs
 * such as userId with orgID, or integrationId with commandId, stop a row from being stored twice
 * per owner. An upgrade keeps nothing: it drops every user view and table found in sqlite_master
 * and runs the same creation path again, so onCreate is the only place the schema is written down.
 */
package com.synomex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables and the two chat message views. Boolean columns that the code compares
 * with "true"/"false" hold that text; the NOT NULL defaults keep the DAO readers from meeting NULL.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * AUTOINCREMENT makes SQLite never reuse a _id after a row is deleted. It is also why SQLite
     * keeps its internal sqlite_sequence table, which onUpgrade must leave alone.
     */
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * The two views come after the tables they read, and ChatMessageViewRecent follows
     * ChatMessageView because it selects from it. ChatMessageView left-joins each message to its
     * text row by chatMessageRowId, so a message without text still appears with a NULL
     * message_content. ChatMessageViewRecent starts from RecentChatMessage, so a recent entry
     * whose message row is gone still shows, with NULL message columns. ChatMessage alone declares
     * _id without AUTOINCREMENT, so a deleted top id may be reused.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE User (" + ID + ", userId TEXT, orgID TEXT, roleId INTEGER NOT NULL DEFAULT 0,"
                    + " deletedDate INTEGER NOT NULL DEFAULT 0, name TEXT, personId TEXT, contactName TEXT,"
                    + " adressBookContactName TEXT, phoneNumber TEXT, emailAddress TEXT, lastSeen TEXT, status TEXT,"
                    + " photoUri TEXT, allowedTransmissionMediums TEXT, AddressbookRecordId TEXT, profileKey TEXT,"
                    + " profileThumbURL TEXT, isBlocked TEXT DEFAULT 'false', isOnline TEXT DEFAULT 'false',"
                    + " isFavorite TEXT DEFAULT 'false', isWhiteListed TEXT DEFAULT 'false', userType INTEGER,"
                    + " lSPrivacy INTEGER, privacy_profile INTEGER, privacy_about INTEGER, privacy_lastseen INTEGER,"
                    + " photoUpdateDate TEXT, photoDownloadDate TEXT, UNIQUE(userId, orgID))",
            "CREATE TABLE Contact (" + ID + ", userId TEXT UNIQUE, name TEXT, phoneNumber TEXT,"
                    + " emailAddress TEXT, profileThumbURL TEXT)",
            "CREATE TABLE Groups (" + ID + ", groupId TEXT UNIQUE, orgID TEXT, adminUserId TEXT, createdBy TEXT,"
                    + " groupName TEXT, isPublic TEXT NOT NULL DEFAULT 'false', isAcknowledge TEXT DEFAULT 'false',"
                    + " isBroadcast INTEGER NOT NULL DEFAULT 0, isRestricted INTEGER NOT NULL DEFAULT 0,"
                    + " groupProfileThumbURL TEXT, allowedTransmissionMediumTypes TEXT, startMuteTime INTEGER,"
                    + " muteForTimeType INTEGER, groupProfileKey TEXT, groupProfilePic TEXT, photoPath TEXT,"
                    + " photoUpdateDate TEXT, photoDownloadDate TEXT)",
            "CREATE TABLE GroupMember (" + ID + ", groupRefId TEXT, memberId TEXT, UNIQUE(groupRefId, memberId))",
            "CREATE TABLE ChatMessage (_id INTEGER PRIMARY KEY, orgID TEXT, sender TEXT, target TEXT,"
                    + " messageId TEXT, type INTEGER, chatMessageType INTEGER, creationDate INTEGER,"
                    + " serverReceivedDate INTEGER, readDate INTEGER, readNotifiedDate INTEGER, deliveryDate INTEGER,"
                    + " deliveryNotifiedDate INTEGER, sortDate INTEGER, updateDate INTEGER, syncDate INTEGER,"
                    + " isRead INTEGER DEFAULT 0, isDelivered INTEGER DEFAULT 0, messageScore INTEGER DEFAULT 0,"
                    + " mentions TEXT, updatedBy TEXT, addedAction INTEGER DEFAULT 0, actionTypeId INTEGER,"
                    + " mapAppMessageKey TEXT, IntegrationId TEXT, jsonData TEXT, isTask INTEGER DEFAULT 0,"
                    + " isMail INTEGER DEFAULT 0, clickEvents TEXT, isMessageDelete INTEGER DEFAULT 0,"
                    + " isItem INTEGER DEFAULT 0, isFavorite INTEGER DEFAULT 0)",
            "CREATE TABLE ChatMessageText (" + ID + ", chatMessageRowId INTEGER UNIQUE, message_content TEXT)",
            "CREATE TABLE ChatMessageFile (" + ID + ", chatMessageRowId INTEGER, path TEXT, fileType INTEGER,"
                    + " mediaId TEXT, viewCount INTEGER, downloadAbortAttempt INTEGER, downloadAttempts INTEGER,"
                    + " downloadStartDate INTEGER, downloadFinishDate INTEGER, lastViewDate INTEGER,"
                    + " lastDownloadError TEXT, isNeedToUpload INTEGER, thumbnail TEXT, uploadedDate INTEGER,"
                    + " lastUploadAttemptDate INTEGER, lastUploadAttempts INTEGER, lastUploadError TEXT,"
                    + " mediaDuration INTEGER, fileName TEXT, contentSize INTEGER, caption TEXT, comment TEXT,"
                    + " numOfPdfPages INTEGER)",
            // messageId is the ChatMessage row _id of the latest message with userId (a user or group)
            "CREATE TABLE RecentChatMessage (" + ID + ", userId TEXT UNIQUE, messageId INTEGER,"
                    + " chatType INTEGER DEFAULT 0, unreadCount INTEGER DEFAULT 0, organizationId TEXT)",
            "CREATE TABLE AuthenticateUser (" + ID + ")",
            "CREATE TABLE Integration (" + ID + ", authUserId TEXT, integrationId TEXT, integrationName TEXT,"
                    + " creationDate INTEGER NOT NULL DEFAULT 0, displayOrder INTEGER NOT NULL DEFAULT 0,"
                    + " configUrl TEXT, indexOfIntegration TEXT, isOAuth TEXT NOT NULL DEFAULT 'false', label TEXT,"
                    + " mobileIcon TEXT, sort INTEGER NOT NULL DEFAULT 0, isCustomApp INTEGER NOT NULL DEFAULT 0,"
                    + " isAppVerChanged INTEGER NOT NULL DEFAULT 0, appVersion INTEGER NOT NULL DEFAULT 0,"
                    + " secretKey TEXT, tokenKey TEXT, expiredTime INTEGER NOT NULL DEFAULT 0,"
                    + " lFC INTEGER NOT NULL DEFAULT 0, hideMobileHeader INTEGER NOT NULL DEFAULT 0,"
                    + " UNIQUE(integrationId, authUserId))",
            "CREATE TABLE IntegrationCommand (" + ID + ", integrationId TEXT, commandId TEXT, title TEXT,"
                    + " sortOrder INTEGER NOT NULL DEFAULT 0, UNIQUE(integrationId, commandId))",
            "CREATE TABLE IntegrationCommandParameter (" + ID + ")",
            "CREATE TABLE GroupActivity (" + ID + ")",
            "CREATE TABLE Organization (" + ID + ")",
            "CREATE TABLE ChatBG (" + ID + ")",
            "CREATE TABLE Reaction (" + ID + ")",
            "CREATE TABLE ReactionDetails (" + ID + ", userID TEXT)",
            "CREATE TABLE Emoji (" + ID + ")",
            "CREATE TABLE PostComment (" + ID + ", userID TEXT)",
            "CREATE TABLE OrgFieldTag (" + ID + ", tagId TEXT UNIQUE, name TEXT, organizationId TEXT,"
                    + " fieldType INTEGER, type INTEGER, createdBy TEXT, createdAt TEXT,"
                    + " isAppliedToAll INTEGER DEFAULT 0)",
            "CREATE TABLE UserFieldTag (" + ID + ", userID TEXT, tagId TEXT, isAdded INTEGER DEFAULT 0,"
                    + " value TEXT, UNIQUE(userID, tagId))",
            "CREATE TABLE SearchHistory (" + ID + ")",
            "CREATE TABLE ToolbarMenu (" + ID + ")",
            "CREATE TABLE NotificationSettings (" + ID + ", userID TEXT, orgID TEXT, snooze INTEGER DEFAULT 0,"
                    + " notifications TEXT DEFAULT 'false', desktopSetting TEXT DEFAULT 'false',"
                    + " desktopSettingsUsers TEXT DEFAULT '[]', desktopSettingsGroups TEXT DEFAULT '[]',"
                    + " pushSetting TEXT DEFAULT 'false', pushSettingsUsers TEXT DEFAULT '[]',"
                    + " pushSettingsGroups TEXT DEFAULT '[]', emailSetting TEXT DEFAULT 'false',"
                    + " emailSettingsUsers TEXT DEFAULT '[]', emailSettingsGroups TEXT DEFAULT '[]',"
                    + " emailDigest TEXT DEFAULT 'false', digestInterval INTEGER DEFAULT 0,"
                    + " emailReply TEXT DEFAULT 'false', replyTime INTEGER DEFAULT 0, UNIQUE(userID, orgID))",
            "CREATE TABLE AppConfigs (" + ID + ")",
            "CREATE TABLE UserConfig (" + ID + ")",
            "CREATE TABLE IntegrationFilter (" + ID + ")",
            "CREATE TABLE AppOfflineData (" + ID + ")",
            "CREATE TABLE AppMediaDetails (" + ID + ")",
            "CREATE TABLE VPredictionDetails (" + ID + ")",
            "CREATE TABLE InstallBaseList (" + ID + ", name TEXT, description TEXT, location TEXT, agencyId TEXT,"
                    + " agencyIdName TEXT, careAreaId TEXT, careAreaIdName TEXT, serialId TEXT, updatedSerialId TEXT,"
                    + " customerId TEXT, customerIdName TEXT, endUserId TEXT, endUserIdName TEXT,"
                    + " customerWarrantyExpiryDate TEXT, vendorWarrantyExpiryDate TEXT, dataObject TEXT)",
            "CREATE VIEW ChatMessageView AS SELECT ChatMessage.*, ChatMessageText.message_content AS message_content"
                    + " FROM ChatMessage LEFT JOIN ChatMessageText ON ChatMessage._id = ChatMessageText.chatMessageRowId",
            "CREATE VIEW ChatMessageViewRecent AS SELECT RecentChatMessage._id AS _id, sender, target,"
                    + " ChatMessageView.messageId AS messageId, type, creationDate, sortDate, serverReceivedDate,"
                    + " updateDate, deliveryDate, isRead, readDate, isDelivered, syncDate, isMail, isItem,"
                    + " isMessageDelete, message_content, actionTypeId, RecentChatMessage.userId AS userId,"
                    + " chatType, unreadCount, organizationId FROM RecentChatMessage"
                    + " LEFT JOIN ChatMessageView ON RecentChatMessage.messageId = ChatMessageView._id"
    };

    /**
     * Opens synomex.db at schema version 1. Raising the version makes SQLiteOpenHelper call
     * onUpgrade on an existing file, which wipes and rebuilds it.
     */
    public DatabaseHelper(Context context) {
        super(context, "synomex.db", null, 1);
    }

    /**
     * SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, none of the
     * tables or views are kept, and creation is tried again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            // Statements run one by one in array order. execSQL takes a single statement, which is
            // why each table and view is its own array entry.
            db.execSQL(statement);
        }
    }

    /**
     * Also runs inside SQLiteOpenHelper's transaction, so a failed drop or create rolls the whole
     * upgrade back and leaves the old schema and version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // the data comes again with the next sync, so the tables are simply built anew
        Cursor cursor = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('view', 'table')"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata' ORDER BY type DESC", null);
        // ORDER BY type DESC lists 'view' before 'table', so views are dropped before the tables
        // they read. NOT LIKE 'sqlite_%' skips SQLite's own tables such as sqlite_sequence, which
        // cannot be dropped. android_metadata is kept because Android stores the database locale
        // there.
        try {
            while (cursor.moveToNext()) {
                // The type column becomes the SQL keyword, so a row ('view', 'ChatMessageView')
                // yields DROP view IF EXISTS ChatMessageView. Names go in unquoted, which works
                // for the plain names in SCHEMA.
                db.execSQL("DROP " + cursor.getString(0) + " IF EXISTS " + cursor.getString(1));
            }
        } finally {
            // The cursor is closed even if a drop throws, before the exception leaves the method.
            cursor.close();
        }
        // Rebuilding through onCreate means the schema after an upgrade is exactly what a fresh
        // install gets.
        onCreate(db);
    }
}
