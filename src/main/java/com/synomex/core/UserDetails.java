/*
 * Builds person entries for lists and screens from any cursor whose columns share the User table
 * names. fromCursor tolerates missing columns, so one reader works for the User table and for
 * joined views such as the recent-chat and group-member paths. load is the single query path: the
 * static finders differ only in URI, filter and sort order. The Parcelable code writes the text
 * fields as one array and the flags as another, so both sides must keep the same field order.
 */
package com.synomex.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.DatabaseContract;
import com.synomex.database.DatabaseContract.Users;

import java.util.ArrayList;

/**
 * A person (or, opened from a group list, a group) as the lists and screens show it, read from a
 * User or Contact row.
 */
public class UserDetails implements Parcelable {

    /**
     * The public fields are set directly by other code, for example by ContactStore.getContacts,
     * which fills only userId, name and displayName.
     */
    public String userId, name, displayName, username, phoneNumber, lastSeen, imageUrl, content;
    public int category;
    public boolean hidden;
    private String nickname, email, profileKey;
    private boolean online, favorite, whiteListed, removed;

    public UserDetails() {
    }

    /**
     * The user of the current row, or null when the row has no user id. Columns the row lacks are
     * left empty.
     */
    public static UserDetails fromCursor(Cursor cursor) {
        UserDetails user = new UserDetails();
        user.userId = text(cursor, "userId");
        // Rows without a user id, such as a join with no matching user, give null; load skips
        // them.
        if (user.userId == null)
            return null;
        user.name = text(cursor, "name");
        String bookName = text(cursor, "adressBookContactName");
        // An empty or missing address-book name falls back to the server name.
        user.displayName = TextUtils.isEmpty(bookName) ? user.name : bookName;
        user.nickname = text(cursor, "contactName");
        user.username = text(cursor, "personId");
        user.email = text(cursor, "emailAddress");
        user.phoneNumber = text(cursor, "phoneNumber");
        user.lastSeen = text(cursor, "lastSeen");
        user.imageUrl = text(cursor, "profileThumbURL");
        user.profileKey = text(cursor, "profileKey");
        String type = text(cursor, "userType");
        // A missing userType gives category 0.
        user.category = type == null ? 0 : Integer.parseInt(type);
        user.hidden = "true".equals(text(cursor, "isBlocked"));
        user.online = "true".equals(text(cursor, "isOnline"));
        user.favorite = "true".equals(text(cursor, "isFavorite"));
        user.whiteListed = "true".equals(text(cursor, "isWhiteListed"));
        String deleted = text(cursor, "deletedDate");
        // "0" marks a live user, so only a present value other than "0" counts as removed; a null
        // deletedDate also counts as live.
        user.removed = deleted != null && !"0".equals(deleted);
        return user;
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column the cursor lacks has index -1, so it reads as null rather than throwing.
        return index < 0 ? null : cursor.getString(index);
    }

    /** The users of the rows found, in their order; empty when there are none. */
    public static ArrayList<UserDetails> load(Context context, Uri uri, String selection, String[] args, String sortOrder) {
        ArrayList<UserDetails> users = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, null, selection, args, sortOrder);
        if (cursor == null)
            return users;
        try {
            while (cursor.moveToNext()) {
                UserDetails user = fromCursor(cursor);
                if (user != null)
                    users.add(user);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return users;
    }

    /** The live users of the current organization, by name. */
    public static ArrayList<UserDetails> getAll() {
        String orgId = UserSession.getInstance().getOrgId();
        return load(App.getInstance().getApplicationContext(), Users.CONTENT_URI, "deletedDate = 0 AND orgID =?",
                new String[]{orgId == null ? "" : orgId}, "LOWER(name) ASC");
    }

    /** The users who carry the org field tag. */
    public static ArrayList<UserDetails> getByTag(String tagId) {
        return load(App.getInstance().getApplicationContext(),
                DatabaseContract.uri(DatabaseContract.USER_FILTERED_PATH),
                "tagId =? AND isAdded = 1 AND deletedDate = 0", new String[]{tagId}, "LOWER(User.name) ASC");
    }

    public static UserDetails fromUserId(String userId) {
        ArrayList<UserDetails> users = load(App.getInstance().getApplicationContext(), Users.CONTENT_URI,
                "userId =?", new String[]{userId}, null);
        // Only the first row is used; the rest are ignored.
        return users.isEmpty() ? null : users.get(0);
    }

    public String getUserId() {
        return userId;
    }

    /** The shown name: the address-book name, else the name, else the phone number. */
    public CharSequence getName(int maxLength) {
        // Empty strings count as absent. With displayName "", name "" and phoneNumber "555", the
        // result is "555"; if all three are empty or null, phoneNumber is returned as it is, so
        // the result may be null.
        String text = !TextUtils.isEmpty(displayName) ? displayName : TextUtils.isEmpty(name) ? phoneNumber : name;
        // A maxLength of 0 or less turns truncation off. With "Annabel" and maxLength 4 the result
        // is "Anna".
        return text != null && maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfilePicId() {
        return profileKey;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePicUrl() {
        return imageUrl;
    }

    public boolean isActive() {
        return online;
    }

    public boolean isVisible() {
        return !hidden;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isMessagingEnabled() {
        return whiteListed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven strings in a fixed order; CREATOR reads them back by index 0 to 10, so a new
        // field must be added to both places at the same position.
        dest.writeStringArray(new String[]{userId, name, displayName, username, phoneNumber, lastSeen, imageUrl,
                content, nickname, email, profileKey});
        dest.writeInt(category);
        // Five flags, read back by index 0 to 4 in the same order.
        dest.writeBooleanArray(new boolean[]{hidden, online, favorite, whiteListed, removed});
    }

    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            UserDetails user = new UserDetails();
            String[] texts = in.createStringArray();
            user.userId = texts[0];
            user.name = texts[1];
            user.displayName = texts[2];
            user.username = texts[3];
            user.phoneNumber = texts[4];
            user.lastSeen = texts[5];
            user.imageUrl = texts[6];
            user.content = texts[7];
            user.nickname = texts[8];
            user.email = texts[9];
            user.profileKey = texts[10];
            user.category = in.readInt();
            boolean[] flags = in.createBooleanArray();
            user.hidden = flags[0];
            user.online = flags[1];
            user.favorite = flags[2];
            user.whiteListed = flags[3];
            user.removed = flags[4];
            return user;
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };
}
