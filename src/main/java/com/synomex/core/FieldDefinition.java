/*
 * Reads org field tag definitions from their table. getDefault combines the tag id saved in
 * SessionManager with a query for that tag's row.
 */
package com.synomex.core;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.synomex.dao.BaseDao;
import com.synomex.database.DatabaseContract;
import com.synomex.preferences.SessionManager;

/**
 * An org field tag (a row of OrgFieldTag): type 1 is text, 2 a date.
 */
public class FieldDefinition {

    private String id, name;
    private int type;

    /**
     * The cursor must have the tagId, name and type columns.
     */
    public static FieldDefinition fromCursor(Cursor cursor) {
        FieldDefinition definition = new FieldDefinition();
        definition.id = cursor.getString(cursor.getColumnIndex("tagId"));
        definition.name = cursor.getString(cursor.getColumnIndex("name"));
        definition.type = cursor.getInt(cursor.getColumnIndex("type"));
        return definition;
    }

    /** The org field the contact lists are grouped by (SessionManager.setOrgId), or null. */
    public static FieldDefinition getDefault(Context context) {
        String id = new SessionManager(context).getString("groupByOrgId");
        // With no saved tag id, null comes back without a query.
        if (TextUtils.isEmpty(id))
            return null;
        // fromCursor is the row mapper; when no tag has the id the result is whatever readFirst
        // gives for an empty result.
        return BaseDao.readFirst(context.getContentResolver().query(
                DatabaseContract.uri(DatabaseContract.ORG_FIELD_TAG_PATH), null, "tagId =?", new String[]{id}, null),
                FieldDefinition::fromCursor);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }
}
