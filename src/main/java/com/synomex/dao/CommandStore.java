/*
 * Reads and writes rows of the IntegrationCommand table through the content resolver. getCommands
 * turns the rows of one integration into Command objects, and saveCommands writes a list back,
 * optionally clearing the affected integrations first.
 */
package com.synomex.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.synomex.App;
import com.synomex.core.Command;
import com.synomex.database.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored commands of the integrations (IntegrationCommand table).
 */
public class CommandStore {

    private static final Uri URI = DatabaseContract.uri(DatabaseContract.INTEGRATION_COMMAND_PATH);

    /**
     * The integration's commands, by their saved order when ordered, else by title; null when there
     * are none.
     */
    public static List<Command> getCommands(Context context, String integrationId, boolean ordered) {
        // With ordered, ties in sortOrder fall back to title, so two commands both at order 0 come
        // alphabetically.
        Cursor cursor = context.getContentResolver().query(URI, null, "integrationId =?",
                new String[]{integrationId}, ordered ? "sortOrder ASC, title ASC" : "title ASC");
        if (cursor == null)
            return null;
        List<Command> commands = new ArrayList<>();
        try {
            // moveToNext starts from before the first row, so the loop reads every row, the first
            // included.
            while (cursor.moveToNext()) {
                commands.add(new Command(integrationId, cursor.getString(cursor.getColumnIndex("commandId")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getInt(cursor.getColumnIndex("sortOrder"))));
            }
        } finally {
            // The finally block closes the cursor even if building a Command throws.
            cursor.close();
        }
        return commands.isEmpty() ? null : commands;
    }

    /**
     * Stores the commands with their order. With replace, the other stored commands of their
     * integrations are removed first.
     */
    public static void saveCommands(ArrayList<Command> commands, boolean replace) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        // All deletes run before any insert, so commands of the same integration later in the list
        // are not removed. An integration named by three commands is simply deleted three times.
        for (int i = 0; replace && i < commands.size(); i++) {
            resolver.delete(URI, "integrationId =?", new String[]{commands.get(i).getIntegrationId()});
        }
        for (Command command : commands) {
            ContentValues values = new ContentValues();
            values.put("integrationId", command.getIntegrationId());
            values.put("commandId", command.getCommandId());
            values.put("title", command.getTitle());
            // getOrder goes into sortOrder, the column getCommands sorts by.
            values.put("sortOrder", command.getOrder());
            resolver.insert(URI, values);
        }
    }
}
