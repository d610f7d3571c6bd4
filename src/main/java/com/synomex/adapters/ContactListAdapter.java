/*
 * Inflates the platform single-text list item and fills it from the cursor's "name" column.
 * CursorAdapter calls newView when no view is recycled, and bindView for each shown row.
 */
package com.synomex.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * A plain list of contact rows from a cursor, one "name" per row.
 */
public class ContactListAdapter extends CursorAdapter {

    public ContactListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(cursor.getString(cursor.getColumnIndex("name")));
    }
}
