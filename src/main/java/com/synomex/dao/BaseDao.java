package com.synomex.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the DAOs: they read and write through the content provider with the context given.
 */
public abstract class BaseDao {

    private final Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    /** What the reader makes of the cursor's first row, or null when there is none; closes the cursor. */
    public static <T> T readFirst(Cursor cursor, RowReader<T> reader) {
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? reader.read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The value of one column in the first matching row, or null when there is none.
     */
    public static String readString(Context context, Uri uri, String column, String selection, String... args) {
        return readFirst(context.getContentResolver().query(uri, new String[]{column}, selection, args, null),
                cursor -> cursor.getString(0));
    }
}
