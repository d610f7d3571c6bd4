/*
 * Maps Groups rows to ContactStore objects and back. Every reading path goes through read, which
 * fills all stored fields from one row, and save writes the same columns back. The static methods
 * also cover single-column lookups and updates on Groups and Users. getContacts turns groups into
 * UserDetails entries so they can appear in lists of people.
 */
package com.synomex.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.dao.BaseDao;
import com.synomex.database.DatabaseContract;
import com.synomex.database.DatabaseContract.GroupsTable;
import com.synomex.database.DatabaseContract.Users;
import com.synomex.fragments.ContactListBuilder;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A group (a row of Groups), and the static lookups on the stored groups, contacts and users.
 * contactId is the group id, the id a conversation with the group goes by.
 */
public class ContactStore {

    /**
     * userId holds the group's adminUserId column and creatorKey its createdBy column; isAdmin and
     * isOwner compare these with the current user.
     */
    public String groupId, contactId, name, orgId, userId, creatorKey, imageUrl, photoKey, photoPath,
            photoUpdateDate;
    public boolean broadcast, restricted;
    public ArrayList<ContactRecord> members;

    /**
     * The cursor must carry every column read here. groupId is copied into contactId as well, so a
     * group can be addressed like a contact.
     */
    private static ContactStore read(Cursor cursor) {
        ContactStore group = new ContactStore();
        group.groupId = group.contactId = cursor.getString(cursor.getColumnIndex("groupId"));
        group.name = cursor.getString(cursor.getColumnIndex("groupName"));
        group.orgId = cursor.getString(cursor.getColumnIndex("orgID"));
        group.userId = cursor.getString(cursor.getColumnIndex("adminUserId"));
        group.creatorKey = cursor.getString(cursor.getColumnIndex("createdBy"));
        group.imageUrl = cursor.getString(cursor.getColumnIndex("groupProfileThumbURL"));
        group.photoKey = cursor.getString(cursor.getColumnIndex("groupProfileKey"));
        group.photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
        group.photoUpdateDate = cursor.getString(cursor.getColumnIndex("photoUpdateDate"));
        // Only a stored 1 means true; 0, null or any other number reads as false.
        group.broadcast = cursor.getInt(cursor.getColumnIndex("isBroadcast")) == 1;
        group.restricted = cursor.getInt(cursor.getColumnIndex("isRestricted")) == 1;
        return group;
    }

    /** The groups of a Groups cursor, by the lower-case first letter of their name ("#" for others). */
    public static TreeMap<String, ArrayList<ContactStore>> fromCursor(Cursor cursor) {
        TreeMap<String, ArrayList<ContactStore>> groups = new TreeMap<>();
        // From the first row: a loader may hand the same cursor in again.
        if (cursor != null) cursor.moveToPosition(-1);
        // A null cursor gives an empty map. The cursor is not closed and is left after its last
        // row.
        while (cursor != null && cursor.moveToNext()) {
            ContactStore group = read(cursor);
            String letter = ContactListBuilder.letterOf(group.name);
            // TreeMap keeps the letter keys sorted, so walking the map gives the sections in
            // order.
            if (!groups.containsKey(letter))
                groups.put(letter, new ArrayList<ContactStore>());
            groups.get(letter).add(group);
        }
        return groups;
    }

    /** The stored group, or null. */
    public static ContactStore findById(String groupId) {
        // read is passed as the row mapper, so the group comes back with every field filled from
        // its row.
        return BaseDao.readFirst(App.getInstance().getContentResolver().query(GroupsTable.CONTENT_URI, null,
                "groupId =?", new String[]{groupId}, null), ContactStore::read);
    }

    public static String getName(Context context, String groupId) {
        return BaseDao.readString(context, GroupsTable.CONTENT_URI, "groupName", "groupId =?", groupId);
    }

    public static String getPhotoPath(Context context, String groupId) {
        return BaseDao.readString(context, GroupsTable.CONTENT_URI, "photoPath", "groupId =?", groupId);
    }

    /** Records a downloaded group photo. */
    public static void saveContactImage(String groupId, String date, String path) {
        // This only updates an existing row; unlike save, it never inserts one.
        ContentValues values = new ContentValues();
        values.put("photoPath", path);
        values.put("photoDownloadDate", date);
        App.getInstance().getContentResolver().update(GroupsTable.CONTENT_URI, values, "groupId =?",
                new String[]{groupId});
    }

    /** The stored groups as contacts, by name: the user id is the group id, the name the group name. */
    public static ArrayList<UserDetails> getContacts(Context context) {
        ArrayList<UserDetails> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(GroupsTable.CONTENT_URI, null, null, null,
                "LOWER(groupName) ASC");
        while (cursor != null && cursor.moveToNext()) {
            ContactStore group = read(cursor);
            UserDetails contact = new UserDetails();
            // Only userId, name and displayName are set; the other UserDetails fields stay null, 0
            // or false.
            contact.userId = group.contactId;
            contact.name = contact.displayName = group.name;
            contacts.add(contact);
        }
        if (cursor != null)
            cursor.close();
        return contacts;
    }

    public static boolean hasProfilePic(String profileKey) {
        // Both null and "" count as having no picture.
        return !TextUtils.isEmpty(profileKey);
    }

    public static void setBlocked(Context context, String userId, boolean blocked) {
        ContentValues values = new ContentValues();
        // Stored as the text "true" or "false", which is the form UserDetails.fromCursor checks
        // for.
        values.put("isBlocked", String.valueOf(blocked));
        context.getContentResolver().update(Users.CONTENT_URI, values, "userId =?", new String[]{userId});
    }

    public static boolean isFavorite(Context context, String userId) {
        // Any value other than "true" reads as false, and so does a user with no stored row.
        return "true".equals(BaseDao.readString(context, Users.CONTENT_URI, "isFavorite", "userId =?", userId));
    }

    /** The group's members, the current user last. */
    public ArrayList<UserDetails> getMembers() {
        return UserDetails.load(App.getInstance().getApplicationContext(),
                DatabaseContract.uri(DatabaseContract.GROUP_MEMBER_DETAILS_PATH), "GroupMember.groupRefId =?",
                new String[]{groupId}, null);
    }

    public boolean isAdmin() {
        // False when the group has no adminUserId, because isCurrentUser rejects null.
        return UserSession.getInstance().isCurrentUser(userId);
    }

    public boolean isOwner() {
        return UserSession.getInstance().isCurrentUser(creatorKey);
    }

    /** Writes the group's row, creating it when the group is not stored yet. */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("orgID", orgId);
        values.put("adminUserId", userId);
        values.put("createdBy", creatorKey);
        values.put("groupName", name);
        values.put("isBroadcast", broadcast ? 1 : 0);
        values.put("isRestricted", restricted ? 1 : 0);
        values.put("groupProfileThumbURL", imageUrl);
        values.put("groupProfileKey", photoKey);
        values.put("photoPath", photoPath);
        values.put("photoUpdateDate", photoUpdateDate);
        ContentResolver resolver = App.getInstance().getContentResolver();
        // update returns the number of rows changed. For a group with no stored row that is 0, so
        // the row is inserted with the same values.
        if (resolver.update(GroupsTable.CONTENT_URI, values, "groupId =?", new String[]{groupId}) <= 0)
            resolver.insert(GroupsTable.CONTENT_URI, values);
    }
}
