package com.synomex.dao;

import android.content.Context;
import android.database.Cursor;

import com.synomex.core.FieldDefinition;
import com.synomex.database.DatabaseContract;
import com.synomex.model.ContactField;

import java.util.ArrayList;

/**
 * A user's values of the org field tags (UserFieldTag joined with OrgFieldTag).
 */
public class UserFieldDao {

    /** The user's fields whose isAdded flag is the one given, or null when the query fails. */
    public static ArrayList<ContactField> getUserFields(Context context, String userId, int isAdded) {
        Cursor cursor = context.getContentResolver().query(
                DatabaseContract.uri(DatabaseContract.USER_FIELD_TAG_JOIN_PATH), null,
                "UserFieldTag.userID =? AND isAdded =?", new String[]{userId, String.valueOf(isAdded)},
                "OrgFieldTag.name ASC");
        if (cursor == null)
            return null;
        ArrayList<ContactField> fields = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                fields.add(new ContactField(FieldDefinition.fromCursor(cursor),
                        cursor.getString(cursor.getColumnIndex("value"))));
            }
        } finally {
            cursor.close();
        }
        return fields;
    }
}
