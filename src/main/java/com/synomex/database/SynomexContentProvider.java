/*
 * Serves the app's SQLite database to other components through content URIs, and bulk-loads server
 * sync data into it. A static UriMatcher maps each path to an integer code. Insert, update and
 * delete turn that code into a single table name, while query can also choose joined tables, fixed
 * projections, GROUP BY clauses or hand-written SQL. The SQL loaders read a file or stream line by
 * line, rebuild multi-line INSERT OR REPLACE statements, give ChatMessage inserts an explicit
 * column list and run everything in one transaction. writeDataToDatabase also treats its first
 * line as a JSON header: the header feeds the response parsers before any SQL runs, and after
 * commit it drives the sync-date bookkeeping and change broadcasts. All paths share the database
 * field opened in onCreate, which also publishes the instance for getInstance.
 */
package com.synomex.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.core.UserSession;
import com.synomex.parser.ResponseParser;
import com.synomex.preferences.SessionManager;
import com.synomex.service.ChatManager;
import com.synomex.utils.AppUtils;
import com.synomex.utils.FragmentLauncher;
import com.synomex.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class SynomexContentProvider extends ContentProvider {
    /**
     * Base URI of the provider. Its authority is the same string that every addURI call below
     * registers.
     */
    public static final Uri contentUri = Uri
            .parse("content://com.pakguardresident.database");
    // fields for my content provider
    public SQLiteDatabase database;
    /**
     * Created in onCreate. The database field holds the writable handle it returns, and every CRUD
     * method and loader works through that handle.
     */
    DatabaseHelper dbHelper;
    /**
     * Static reference assigned in onCreate. It stays null until the system has created the
     * provider.
     */
    private static SynomexContentProvider instance;
    /**
     * Returns the provider the system created, or null if onCreate has not run yet, so callers
     * reaching the loader methods this way must check for null.
     */
    public static SynomexContentProvider getInstance() {
        return instance;
    }

    /**
     * The matcher starts from NO_MATCH, so match() returns -1 for an unregistered URI. That value
     * falls to the default branch of every switch below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * FROM clause shared by query codes 30 and 40. Each ChatMessage row is joined to its text and
     * file rows by chatMessageRowId, and LEFT JOIN keeps messages that have neither, with nulls in
     * those columns.
     */
    private String chatMessageJoinClause = "ChatMessage" +
            " LEFT JOIN ChatMessageText ON (ChatMessage._id = ChatMessageText.chatMessageRowId)" +
            " LEFT JOIN ChatMessageFile ON (ChatMessage._id = ChatMessageFile.chatMessageRowId)";

    static {
        // Each registered path gets a code that the switches in delete, insert, query and update
        // test by literal value. A new path needs its code added to every switch that should serve
        // it; any method whose switch lacks it rejects the URI.
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.USER_PATH,
                10);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.USER_FILTERED_PATH,
                800);
        // Code 160 is read-only: query turns the caller's selection into a GROUP BY clause for it.
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.USER_GROUPED_PATH,
                160);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.CONTACT_PATH,
                20);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.CHAT_MESSAGE_PATH,
                30);
        // Code 740 is served only by query, through a raw SQL subquery; the write methods throw
        // for it.
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.CHAT_MESSAGE_JOINED_PATH,
                740);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.CHAT_MESSAGE_FILE_QUERY_PATH,
                760);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.CHAT_MESSAGE_JOIN_PATH, 40);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.CHAT_MESSAGE_VIEW_PATH, 210);
        // Code 50 reads a joined recent-chat view in query, but insert, update and delete write
        // the plain RecentChatMessage table under it. Codes 60 and 180 read that plain table
        // directly.
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.RECENT_CHAT_MESSAGE_PATH, 50);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.RECENT_CHAT_MESSAGE_TABLE_PATH, 60);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.RECENT_CHAT_MESSAGE_PLAIN_PATH, 180);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.RECENT_CHAT_MESSAGE_USER_PATH,
                790);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.RECENT_CHAT_MESSAGE_FULL_PATH,
                750);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.GROUPS_PATH,
                70);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.GROUP_MEMBER_PATH,
                80);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.GROUP_MEMBER_DETAILS_PATH, 90);
        // Code 190 reads the same User table as code 10 in query, but the write methods do not
        // accept it.
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.CONTACTS_PATH,
                190);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.CHAT_MESSAGE_TABLE_PATH, 100);
        uriMatcher.addURI("com.pakguardresident.database", DatabaseContract.CHAT_MESSAGE_RAW_PATH,
                560);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.AUTHENTICATE_USER_PATH, 120);

        // Integration
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.INTEGRATION_PATH,
                540);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.INTEGRATION_COMMAND_PATH,
                550);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.INTEGRATION_COMMAND_PARAMETER_PATH,
                570);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.CHAT_MESSAGE_TEXT_PATH,
                140);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.CHAT_MESSAGE_FILE_PATH,
                150);
        // Code 170 reads only the User rows whose userId is set.
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.USER_NOT_NULL_PATH, 170);

        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.GROUP_ACTIVITY_PATH, 200);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.ORGANIZATION_PATH, 400);

        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.CHAT_BG_PATH, 580);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.REACTION_PATH, 590);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.REACTION_DETAILS_PATH, 600);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.REACTION_DETAILS_JOIN_PATH, 620);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.EMOJI_PATH, 610);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.POST_COMMENT_PATH, 630);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.ORG_FIELD_TAG_PATH, 640);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.ORG_FIELD_TAG_JOIN_PATH, 810);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.USER_FIELD_TAG_PATH, 650);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.SEARCH_HISTORY_PATH, 660);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.TOOLBAR_MENU_PATH, 670);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.NOTIFICATION_SETTINGS_PATH, 680);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.APP_CONFIGS_PATH, 690);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.USER_CONFIG_PATH, 700);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.INTEGRATION_FILTER_PATH, 710);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.APP_OFFLINE_DATA_PATH, 720);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.APP_MEDIA_DETAILS_PATH, 730);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.V_PREDICTION_DETAILS_PATH, 770);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.USER_FIELD_TAG_JOIN_PATH, 780);
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.USER_RECENT_CHAT_PATH, 820);
        // Code 830 is accepted by query, insert and delete, but not by update, which throws for
        // it.
        uriMatcher.addURI("com.pakguardresident.database",
                DatabaseContract.INSTALL_BASE_LIST_PATH, 830);
    }

    /**
     * Runs after a sync has committed. It reads the string values under keys "A" and "B" of the
     * JSON header, stores a sync time on the session and in SessionManager, and saves the second
     * value under "sst". It then broadcasts profile and integration updates, refreshes ChatManager
     * and notifies profile observers. Any exception stops the remaining steps and is only logged.
     */
    private void saveLastMessageSyncDate(String jsonText) {
        try {
            final UserSession userSession = UserSession.getInstance();
            JSONObject header = new JSONObject(jsonText);
            // The value is cast to String, so a non-string value under this key throws and the
            // method ends in its catch before anything is stored.
            String lastMessageSyncUTCDate = (String) AppUtils.getValue(
                    header, "A");
            // The string is parsed as a UTC date into a long. A result of 0 makes the session fall
            // back to the current time below.
            long lastMessageSyncDate = AppUtils.parseUtcDate(lastMessageSyncUTCDate);

            String serverSyncToken = (String) AppUtils.getValue(
                    header, "B");

            // Without a session, the stored dates and token are skipped, but the broadcasts,
            // refresh and notification below still run.
            if (userSession != null) {
                // The session keeps a numeric time: the parsed date, or the current time when
                // parsing produced 0.
                userSession.setLastMessageSyncDate(lastMessageSyncDate == 0 ? FragmentLauncher.getCurrentTime() : lastMessageSyncDate);
                // SessionManager keeps the raw string as received. When key "A" was absent, it
                // stores the current time instead, formatted as ISO-8601 UTC with milliseconds and
                // a literal Z.
                new SessionManager(App.getInstance().getApplicationContext()).setLastMessageSyncUtcDate(lastMessageSyncUTCDate == null ?
                        AppUtils.formatDate(FragmentLauncher.getCurrentTime(),
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : lastMessageSyncUTCDate);
                // The value from key "B" is stored as read, with no fallback when it is missing.
                new SessionManager(App.getInstance().getApplicationContext()).putString("sst", serverSyncToken);
                userSession.save();
            }
            // Action names are prefixed with the package name, so only receivers registered for
            // this package's action string match.
            App.getInstance().getApplicationContext().sendBroadcast(new Intent(App.getInstance().getPackageName() + ".ACTION_UPDATE_PROFILE"));
            ChatManager.refresh(App.getInstance().getApplicationContext());
            App.getInstance().getApplicationContext().sendBroadcast(new Intent(App.getInstance().getPackageName() + ".UPDATE_INTEGRATION_CMD_RECEIVER"));
            // Observers of the profile content URI are told to re-query once the synced data is in
            // place.
            App.getInstance().getApplicationContext()
                    .getContentResolver()
                    .notifyChange(DatabaseContract.ProfileContract.CONTENT_URI,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(
                    "SynoMexContentProvider :: saveLastMessageSyncDate " +
                            e.getMessage());
        }
    }

    /**
     * Runs every INSERT OR REPLACE statement in a SQL text file inside one transaction, then
     * deletes the file. Lines that do not begin such a statement are dropped. A statement that
     * fails is logged and skipped, and the rest still commit.
     */
    public void loadDatabaseFile(File file)
    {
        // Collects the lines of the statement being built. It is emptied after each statement runs
        // and after each dropped non-insert line.
        StringBuilder pending = new StringBuilder();
        BufferedReader buffer = null;
        try
        {
            // The transaction begins before the file is opened. The finally block's endTransaction
            // therefore always has a transaction to end, even when the file is missing.
            database.beginTransaction();
            buffer = new BufferedReader(new FileReader(file));

            String line = null;
            String nextLine = null;
            String statement = null;
            int returnIndex = -1;
            // Reading one line ahead lets the loop decide whether the current statement is
            // finished by looking at how the next line starts.
            line = buffer.readLine(); // reads the first line

            while (line != null)
            {
                nextLine = buffer.readLine();

                try
                {
                    pending.append(line);
                    // The search covers the whole accumulated text, so the ");" may come from any
                    // earlier line of the same statement.
                    returnIndex = pending.toString().lastIndexOf(");");

                    // Only accumulated text starting with this exact upper-case prefix is treated
                    // as SQL. Anything else falls through to the reset below and is discarded.
                    if (pending.toString().startsWith("INSERT OR REPLACE INTO"))
                    {
                        // A statement ends only when both hold: the text so far contains ");", and
                        // the next line is absent or starts a new INSERT OR REPLACE. Example: with
                        // lines "INSERT OR REPLACE INTO User VALUES(1,'a" and "b');" followed by
                        // another insert, the first pass finds no ");", appends a newline and
                        // reads on. The second pass finds ");" with an insert next, so the
                        // two-line statement runs.
                        if ((returnIndex != -1) && ((nextLine == null) || (nextLine.startsWith("INSERT OR REPLACE INTO"))))
                        {
                            statement = pending.toString();
                            // The buffer is emptied before execSQL, so a statement that throws
                            // cannot leak into the next one.
                            pending.setLength(0);

                            // These two table names start with "ChatMessage", so the rewrite below
                            // would also match their prefix and splice the column list into the
                            // table name. The empty branch passes them through unchanged. Only
                            // plain ChatMessage inserts get the explicit column list.
                            if (statement.startsWith("INSERT OR REPLACE INTO ChatMessageText") ||
                                     statement.startsWith("INSERT OR REPLACE INTO ChatMessageFile")){}
                            else if (statement.startsWith("INSERT OR REPLACE INTO ChatMessage"))
                            {
                                // name the ChatMessage columns explicitly
                                statement = statement.replace("INSERT OR REPLACE INTO ChatMessage",
                                        "smV8".equals("smV8") ? "INSERT OR REPLACE INTO ChatMessage(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"IntegrationId\",\"jsonData\",\"isTask\",\"isMessageDelete\")" :
                                                "INSERT OR REPLACE INTO ChatMessage(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"IntegrationId\",\"jsonData\",\"isTask\")");
                            }
                            // Each ChatMessage insert from the file must supply values for the 28
                            // named columns in that order. Inserts into other tables run as
                            // written and follow their table's declared column order.
                            database.execSQL(statement);
                        }
                        else {
                            // statement continues on the next line
                            pending.append("\n");
                            // The newline already appended keeps the lines apart. Skipping the
                            // reset below keeps the partial statement for the next pass.
                            line = nextLine;
                            continue;
                        }
                    }
                    // Reached both after a complete statement and after a line outside any
                    // statement, clearing the buffer either way.
                    pending.setLength(0);
                }
                catch (Exception e)
                {e.printStackTrace();}
                // Moves to the look-ahead line; the loop ends when the file is exhausted.
                line = nextLine;
            }

            // Marked successful only after the whole file was read. An IOException part-way leaves
            // this unreached, so endTransaction rolls back every insert.
            database.setTransactionSuccessful();
        } catch (FileNotFoundException e) {
            Logger.error(SynomexContentProvider.class.getSimpleName()
                    + " : file not found error");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(SynomexContentProvider.class.getSimpleName()
                    + " : read database init file error");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Commits when marked successful and rolls back otherwise.
            database.endTransaction();
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    Logger.error(SynomexContentProvider.class.getSimpleName()
                            + " : buffer reader close error");
                    e.printStackTrace();
                }
            }

            if (file != null) {
                // The file is deleted whether the load committed or rolled back.
                file.delete();
            }
        }
    }

    /**
     * Rebuilds statements from an input stream with the same rules as loadDatabaseFile, with two
     * differences. ChatMessage inserts get a 26-column list without IntegrationId and jsonData,
     * and RecentChatMessage inserts are dropped instead of run. The stream is closed at the end.
     */
    public void loadDatabaseStream(InputStream fileStream) {
        StringBuilder pending = new StringBuilder();
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(new InputStreamReader(
                    fileStream));
            String line = null;
            String nextLine = null;
            String statement = null;
            int returnIndex = -1;
            // One transaction covers the whole stream; statements run one by one inside it and
            // commit together at the end.
            database.beginTransaction();
            line = buffer.readLine(); // reads the first line
            while (line != null) {
                nextLine = buffer.readLine();

                try {

                    pending.append(line);

                    // The search covers the whole buffer, so the closing ");" may sit on any line
                    // gathered so far.
                    returnIndex = pending.toString().lastIndexOf(");");

                    if (pending.toString().startsWith(
                            "INSERT OR REPLACE INTO")) {
                        // Same completion rule as in loadDatabaseFile: the text must hold ");",
                        // and the next line must be absent or start a new INSERT OR REPLACE.
                        if ((returnIndex != -1)
                                && ((nextLine == null) || (nextLine
                                .startsWith("INSERT OR REPLACE INTO")))) {
                            statement = pending.toString();

                            pending.setLength(0);

                            // Text and file inserts pass through unchanged, because the rewrite
                            // below would also match the "ChatMessage" prefix of their table
                            // names.
                            if (statement.startsWith("INSERT OR REPLACE INTO ChatMessageText") ||
                                    statement.startsWith("INSERT OR REPLACE INTO ChatMessageFile")) {
                            } else if (statement
                                    .startsWith("INSERT OR REPLACE INTO ChatMessage")) {
                                // name the ChatMessage columns explicitly
                                statement = statement
                                        .replace("INSERT OR REPLACE INTO ChatMessage",
                                                "INSERT OR REPLACE INTO ChatMessage" +
                                                        "(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"isTask\",\"isMessageDelete\")");
                            }
                            // RecentChatMessage inserts in the stream are skipped. The
                            // case-sensitive prefix matches only this exact spelling.
                            if (!statement.startsWith("INSERT OR REPLACE INTO RecentChatMessage")) {
                                database.execSQL(statement);
                            }
                        } else {
                            // statement continues on the next line
                            pending.append("\n");
                            // Keeps the partial statement and moves on to the next line.
                            line = nextLine;
                            continue;
                        }
                    }
                    // Clears the buffer after a finished statement or a discarded non-insert line.
                    pending.setLength(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                line = nextLine;
            }
            // Commits only when the whole stream was read; a read error before this point rolls
            // back every statement.
            database.setTransactionSuccessful();
        } catch (FileNotFoundException e) {
            Logger.error(SynomexContentProvider.class.getSimpleName()
                    + " : file not found error");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(SynomexContentProvider.class.getSimpleName()
                    + " : read database init file error");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction opened above, committing or rolling back.
            database.endTransaction();
            if (fileStream != null) {
                try {
                    // The caller's stream is closed here, so it cannot be read again after this
                    // call. The BufferedReader wrapping it is not closed separately.
                    fileStream.close();
                } catch (IOException e) {
                    Logger.error(SynomexContentProvider.class.getSimpleName()
                            + " : buffer reader close error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses one JSON header line and passes the same object to five ResponseParser steps in
     * order: user, organization, integration, config and settings. An exception in any step stops
     * the later ones and is logged, not rethrown, so the caller's SQL load carries on.
     */
    public void parseJsonResponseParamsFromFile(String jsonText) {
        try {
            JSONObject header = new JSONObject(jsonText);
            ResponseParser.parseUserParams(header);

            ResponseParser.parseOrganizationParams(header);
            ResponseParser.parseIntegrationParams(header);
            ResponseParser.parseConfigParams(header);
            ResponseParser.parseSettingsParams(header);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(
                    "SynoMexContentProvider :: parseJsonResponseParamsFromFile " +
                            e.getMessage());
        }
    }

    /**
     * Applies a sync payload: a JSON header on the first line, then INSERT OR REPLACE and "Delete
     * from" statements, all in one non-exclusive transaction. After each statement runs, the
     * session's onStatementExecuted hook sees it. After commit, saveLastMessageSyncDate stores the
     * header's sync data and sends change notifications.
     */
    public void writeDataToDatabase(InputStream fileStream)
    {
        try {
            // Write-ahead logging is requested first. A failure here is logged and loading
            // continues without it.
            database.enableWriteAheadLogging();
        }catch (Exception e) {e.printStackTrace();}
        StringBuilder pending = new StringBuilder();
        BufferedReader buffer = null;
        try
        {
            buffer = new BufferedReader(new InputStreamReader(fileStream));

            String line = null;
            String nextLine = null;
            String statement = null;
            String jsonText = null;
            int returnIndex = -1;
            // This transaction takes the write lock but, with write-ahead logging on, lets other
            // connections keep reading while the sync is applied.
            database.beginTransactionNonExclusive();

            line = buffer.readLine(); // reads the first line
            //this line should contain Json string. So no need to parse database.
            parseJsonResponseParamsFromFile(line);
            // The header was already handed to the parsers before any SQL line. It is kept here
            // for saveLastMessageSyncDate, which runs only after the SQL has committed.
            jsonText = line;
            // Statements are read from the second line on.
            line = buffer.readLine(); // reads second line

            while (line != null)
            {
                nextLine = buffer.readLine();

                try
                {
                    pending.append(line);
                    returnIndex = pending.toString().lastIndexOf(");");

                    // INSERT is matched in any letter case through toUpperCase, while "Delete
                    // from" must match exactly as spelled. Any other line is dropped by the reset
                    // below.
                    if (pending.toString().toUpperCase().startsWith("INSERT OR REPLACE INTO") ||
                            pending.toString().startsWith("Delete from"))
                    {
                        // A statement ends when the buffer holds ");" and the next line is absent
                        // or starts either kind of statement. Deletes use the same ");" test as
                        // inserts.
                        if ((returnIndex != -1) &&
                                ((nextLine == null) || (nextLine.toUpperCase().startsWith("INSERT OR REPLACE INTO"))
                                        || (nextLine.startsWith("Delete from"))))
                        {
                            statement = pending.toString();
                            pending.setLength(0);
                            // Text and file inserts skip the rewrite because their table names
                            // begin with "ChatMessage". Only the case-sensitive upper-case
                            // spelling of a ChatMessage insert is rewritten.
                            if (statement.startsWith("INSERT OR REPLACE INTO ChatMessageText") ||
                                    statement.startsWith("INSERT OR REPLACE INTO ChatMessageFile")) {}
                            else if (statement.startsWith("INSERT OR REPLACE INTO ChatMessage"))
                            {
                                // This 30-column list adds isMail and clickEvents to the columns
                                // the file loader names, so payload rows must carry values in this
                                // order.
                                statement = statement.replace("INSERT OR REPLACE INTO ChatMessage",
                                        "INSERT OR REPLACE INTO ChatMessage(\"_id\",\"orgID\",\"sender\",\"target\",\"messageId\",\"type\",\"chatMessageType\",\"creationDate\",\"serverReceivedDate\",\"readDate\",\"readNotifiedDate\",\"deliveryDate\",\"deliveryNotifiedDate\",\"sortDate\",\"updateDate\",\"syncDate\",\"isRead\",\"isDelivered\",\"messageScore\",\"mentions\",\"updatedBy\",\"addedAction\",\"actionTypeId\",\"mapAppMessageKey\",\"IntegrationId\",\"jsonData\",\"isTask\",\"isMail\",\"clickEvents\",\"isMessageDelete\")");
                            }
                            // Runs inside the open transaction; a failure is caught below, logged,
                            // and the next statement is tried.
                            database.execSQL(statement);

                            // Called with the executed text only after the statement succeeded,
                            // and given the same database handle, so any writes it makes through
                            // that handle join this transaction.
                            UserSession.getInstance().onStatementExecuted(statement, database);
                        }
                        else
                        {
                            // statement continues on the next line
                            pending.append("\n");
                            // Keeps the partial statement and moves on to the next line.
                            line = nextLine;
                            continue;
                        }
                    }
                    // Clears the buffer after a finished statement or a discarded line.
                    pending.setLength(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Logs the failed statement's error; the sync goes on with the following
                    // lines.
                    Logger.d(
                            "SynomexContentProvider :: writeDataToDatabaseGcmV2 :: "+e
                                    .getMessage());
                }
                // Advances to the look-ahead line until the stream is exhausted.
                line = nextLine;
            }
            // Marked successful only after the last line. A read error before this point rolls
            // back the whole sync and skips the sync-date step.
            database.setTransactionSuccessful();
            // commit before the broadcasts and notifications, so their readers see the synced data
            database.endTransaction();
            // Runs outside the transaction and only after a successful commit. Its own failures
            // are logged inside it and do not affect the committed data.
            saveLastMessageSyncDate(jsonText);
        } catch (FileNotFoundException e) {
            Logger.error(SynomexContentProvider.class.getSimpleName()
                    + " : file not found error");
            Logger.d(
                    "SynomexContentProvider :: writeDataToDatabaseGcmV2 :: "+e.getMessage());

            e.printStackTrace();
        } catch (IOException e) {
            Logger.error(SynomexContentProvider.class.getSimpleName()
                    + " : read database init file error");
            Logger.d(
                    "SynomexContentProvider :: writeDataToDatabaseGcmV2 :: "+e.getMessage());

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(
                    "SynomexContentProvider :: writeDataToDatabaseGcmV2 :: "+e
                            .getMessage());
        } finally {
            // Ends the transaction only when an exception skipped the explicit endTransaction
            // above, since ending a transaction that is no longer open throws.
            if (database.inTransaction())
                database.endTransaction();
            if (fileStream != null) {
                try {
                    // The caller's stream is closed whether or not the sync committed.
                    fileStream.close();
                } catch (IOException e) {
                    Logger.error(SynomexContentProvider.class.getSimpleName()
                            + " : buffer reader close error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Execute delete, insert, update in SQLite
     *
     * @param query - the query to execute
     */
    public void executeSql(String query) {
        // Runs one statement that returns no rows inside its own transaction. If it throws, the
        // error is logged, the transaction rolls back and the caller gets no signal.
        try {
            // starting transaction
            database.beginTransaction();

            // executing the query
            database.execSQL(query);

            // commiting transaction
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // ending transaction
            database.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns -1 when onCreate left no database, which callers can tell apart from 0 rows
        // deleted.
        if (database == null)
            return -1;
        int rowsDeleted = 0;
        String tableName = "";
        // Only codes that name a single table are accepted. Code 30 deletes from the plain
        // ChatMessage table rather than the join query reads, and code 50 deletes from
        // RecentChatMessage rather than the recent-chat view.
        switch (uriMatcher.match(uri)) {
            case 10:
                tableName = "User";
                break;
            case 70:
                tableName = "Groups";
                break;
            case 20:
                tableName = "Contact";
                break;
            case 30:
                tableName = "ChatMessage";
                break;
            case 140:
                tableName = "ChatMessageText";
                break;
            case 150:
                tableName = "ChatMessageFile";
                break;
            case 50:
                tableName = "RecentChatMessage";
                break;
            case 80:
                tableName = "GroupMember";
                break;
            case 120:
                tableName = "AuthenticateUser";
                break;
            case 200:
                tableName = "GroupActivity";
                break;
            case 400:
                tableName = "Organization";
                break;
            case 580:
                tableName = "ChatBG";
                break;
            case 590:
                tableName = "Reaction";
                break;
            case 600:
                tableName = "ReactionDetails";
                break;
            case 610:
                tableName = "Emoji";
                break;
            case 630:
                tableName = "PostComment";
                break;
            case 640:
                tableName = "OrgFieldTag";
                break;
            case 650:
                tableName = "UserFieldTag";
                break;
            case 660:
                tableName = "SearchHistory";
                break;
            case 670:
                tableName = "ToolbarMenu";
                break;
            case 680:
                tableName = "NotificationSettings";
                break;
            case 700:
                tableName = "UserConfig";
                break;
            case 690:
                tableName = "AppConfigs";
                break;
            case 710:
                tableName = "IntegrationFilter";
                break;
            case 720:
                tableName = "AppOfflineData";
                break;
            case 730:
                tableName = "AppMediaDetails";
                break;
            case 770:
                tableName = "VPredictionDetails";
                break;
            case 540:
                tableName = "Integration";
                break;
            case 550:
                tableName = "IntegrationCommand";
                break;
            case 570:
                tableName = "IntegrationCommandParameter";
                break;
            case 830:
                tableName = "InstallBaseList";
                break;
            default:
                // Unknown and read-only codes throw to the caller.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }


        // A null selection deletes every row of the table.
        rowsDeleted = database.delete(tableName, selection, selectionArgs);
        // Notify the resolver of a change and return the number of items
        // deleted
        if (rowsDeleted > 0) {
            // A notification will be sent to subscribers of this cursor
            Uri notificationUri = ContentUris.withAppendedId(uri, rowsDeleted);
            // The deleted row count, not a row id, is appended as the last path segment: deleting
            // 3 rows notifies uri/3. Cursors registered on uri also watch its descendants, so they
            // are notified. Nothing is sent when no row was deleted.
            getContext().getContentResolver().notifyChange(notificationUri,
                    null);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns null when no database is open.
        if (database == null)
            return null;
        long id = 0;
        String tableName = "";
        // Accepts the same table codes as delete.
        switch (uriMatcher.match(uri)) {
            case 10:
                tableName = "User";
                break;
            case 70:
                tableName = "Groups";
                break;
            case 20:
                tableName = "Contact";
                break;
            case 30:
                tableName = "ChatMessage";
                break;
            case 140:
                tableName = "ChatMessageText";
                break;
            case 150:
                tableName = "ChatMessageFile";
                break;
            case 50:
                tableName = "RecentChatMessage";
                break;
            case 80:
                tableName = "GroupMember";
                break;
            case 120:
                tableName = "AuthenticateUser";
                break;
            case 200:
                tableName = "GroupActivity";
                break;
            case 400:
                tableName = "Organization";
                break;
            case 580:
                tableName = "ChatBG";
                break;
            case 590:
                tableName = "Reaction";
                break;
            case 600:
                tableName = "ReactionDetails";
                break;
            case 610:
                tableName = "Emoji";
                break;
            case 630:
                tableName = "PostComment";
                break;
            case 640:
                tableName = "OrgFieldTag";
                break;
            case 650:
                tableName = "UserFieldTag";
                break;
            case 660:
                tableName = "SearchHistory";
                break;
            case 670:
                tableName = "ToolbarMenu";
                break;
            case 680:
                tableName = "NotificationSettings";
                break;
            case 700:
                tableName = "UserConfig";
                break;
            case 690:
                tableName = "AppConfigs";
                break;
            case 710:
                tableName = "IntegrationFilter";
                break;
            case 720:
                tableName = "AppOfflineData";
                break;
            case 730:
                tableName = "AppMediaDetails";
                break;
            case 770:
                tableName = "VPredictionDetails";
                break;
            case 540:
                tableName = "Integration";
                break;
            case 550:
                tableName = "IntegrationCommand";
                break;
            case 570:
                tableName = "IntegrationCommandParameter";
                break;
            case 830:
                tableName = "InstallBaseList";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // CONFLICT_REPLACE deletes any existing row that clashes on a primary or unique key and
        // inserts the new one, so re-sending a row overwrites it instead of failing.
        id = database
                .insertWithOnConflict(tableName,
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
        // check if added successfully
        if (id > 0) {
            // The new row id is appended to the request URI: a row inserted with id 42 yields
            // uri/42, which is both notified and returned.
            Uri _uri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        // insertWithOnConflict returns -1 on failure, so the request URI comes back unchanged and
        // no notification is sent.
        return uri;
    }

    @Override
    public boolean onCreate() {
        // The database handle is opened while the provider is created and shared by every later
        // call.
        dbHelper = new DatabaseHelper(getContext());
        database = dbHelper.getWritableDatabase();
        // Published only after the database opened. If opening throws, instance stays unset, so
        // getInstance never hands out a provider whose database field is empty.
        instance = this;
        // Reports successful creation; a failure to open would have thrown above.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Returns null when no database is open.
        if (database == null)
            return null;

        String tableName = null;
        String groupBy = null;
        int match = uriMatcher.match(uri);
        // Only case 170 adds to this builder before setTables; the raw-SQL cases bypass it
        // entirely.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The try also covers the default branch, so an unknown URI is logged and returns null
        // here instead of throwing as the write methods do.
        try {
            switch (match) {
                case 10:
                // Codes 10 and 190 both read the plain User table.
                case 190:
                    tableName = "User";
                    break;
                case 160:
                    // the selection is used as the GROUP BY clause here
                    groupBy = selection;
                    tableName = "User";
                    // Cleared so there is no WHERE clause. For selection "orgID" the query becomes
                    // GROUP BY orgID over all users, and any selectionArgs have no placeholder
                    // left to bind to.
                    selection = null;
                    break;
                case 170:
                    tableName = "User";
                    // appendWhere text is ANDed with the caller's selection, so this condition
                    // always applies on top of it.
                    queryBuilder.appendWhere("userId is not null");
                    break;
                case 800:
                    // The caller's projection is replaced with all User columns plus the tag
                    // columns. A user with no tag row appears once with nulls in those columns; a
                    // user with several tag rows appears once per tag.
                    tableName = "User LEFT JOIN UserFieldTag ON (User.userId = UserFieldTag.userID) ";
                    projection = new String[]{"User.*", "tagId", "isAdded", "value"};
                    break;
                case 70:
                    tableName = "Groups";
                    break;
                case 20:
                    tableName = "Contact";
                    break;
                case 30:
                    // Messages with their text, file and sender User columns. The caller's
                    // projection is always replaced by the fixed list below.
                    tableName = chatMessageJoinClause +
                            " LEFT JOIN User ON (ChatMessage.sender = User.userId)";

                    // ChatMessage._id is exposed again under the alias ID, next to ChatMessage.*.
                    projection = new String[]{
                            "ChatMessage._id AS ID",
                            "ChatMessage.*",
                            "User.name",
                            "User.emailAddress",
                            "User.profileKey",
                            "User.profileThumbURL",
                            "User.isFavorite",
                            "User.photoUri",
                            "ChatMessageText.message_content",
                            "ChatMessageFile.path",
                            "ChatMessageFile.fileType",
                            "ChatMessageFile.mediaId",
                            "ChatMessageFile.viewCount",
                            "ChatMessageFile.downloadAbortAttempt",
                            "ChatMessageFile.downloadAttempts",
                            "ChatMessageFile.downloadStartDate",
                            "ChatMessageFile.downloadFinishDate",
                            "ChatMessageFile.lastViewDate",
                            "ChatMessageFile.lastDownloadError",
                            "ChatMessageFile.isNeedToUpload",
                            "ChatMessageFile.thumbnail",
                            "ChatMessageFile.uploadedDate",
                            "ChatMessageFile.lastUploadAttemptDate",
                            "ChatMessageFile.lastUploadAttempts",
                            "ChatMessageFile.lastUploadError",
                            "ChatMessageFile.mediaDuration",
                            "ChatMessageFile.fileName",
                            "ChatMessageFile.contentSize",
                            "ChatMessageFile.caption",
                            "ChatMessageFile.comment",
                            "ChatMessageFile.numOfPdfPages"};
                    break;
                case 40:
                    // Same joins as code 30, without the sender's User columns and without the ID
                    // alias.
                    tableName = chatMessageJoinClause;

                    projection = new String[]{
                            "ChatMessage.*",
                            "ChatMessageText.message_content",
                            "ChatMessageFile.path",
                            "ChatMessageFile.fileType",
                            "ChatMessageFile.mediaId",
                            "ChatMessageFile.viewCount",
                            "ChatMessageFile.downloadAbortAttempt",
                            "ChatMessageFile.downloadAttempts",
                            "ChatMessageFile.downloadStartDate",
                            "ChatMessageFile.downloadFinishDate",
                            "ChatMessageFile.lastViewDate",
                            "ChatMessageFile.lastDownloadError",
                            "ChatMessageFile.isNeedToUpload",
                            "ChatMessageFile.thumbnail",
                            "ChatMessageFile.uploadedDate",
                            "ChatMessageFile.lastUploadAttemptDate",
                            "ChatMessageFile.lastUploadAttempts",
                            "ChatMessageFile.lastUploadError",
                            "ChatMessageFile.mediaDuration",
                            "ChatMessageFile.fileName",
                            "ChatMessageFile.caption",
                            "ChatMessageFile.comment",
                            "ChatMessageFile.contentSize"};
                    break;
                case 740:
                    // Filtering and ordering happen inside a subquery on ChatMessage alone, before
                    // the text and file joins. For selection "target = ?" and sortOrder "sortDate
                    // DESC" it reads (SELECT * FROM ChatMessage WHERE target = ? ORDER BY sortDate
                    // DESC) as ChatMessage. A non-empty selection is required because WHERE is
                    // always written; sortOrder may be empty.
                    String joinedTable = "(SELECT * FROM ChatMessage WHERE " + selection +
                            (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder : " ") +
                            " ) as ChatMessage" +
                            " LEFT JOIN ChatMessageText ON ChatMessage._id = ChatMessageText.chatMessageRowId" +
                            " LEFT JOIN ChatMessageFile ON ChatMessage._id = ChatMessageFile.chatMessageRowId";

                    // Runs directly, so the caller's projection and the builder are not used.
                    // selectionArgs bind the placeholders inside the subquery's selection.
                    Cursor csChatMessageJoined = database.rawQuery("SELECT " +
                            "ChatMessage._id AS ID " +
                            ",ChatMessage.*" +
                            ",name,emailAddress,profileKey,profileThumbURL,photoUri" +
                            ",message_content,path,fileType,mediaId,viewCount,downloadAbortAttempt,downloadAttempts" +
                            ",downloadStartDate,downloadFinishDate,lastViewDate,lastDownloadError,isNeedToUpload" +
                            ",thumbnail,uploadedDate,lastUploadAttemptDate,lastUploadAttempts,lastUploadError" +
                            ",mediaDuration,fileName,contentSize,caption,comment,numOfPdfPages" +
                            " FROM " + joinedTable +
                            " LEFT JOIN User ON (ChatMessage.sender = User.userId) ",
                            selectionArgs);

                    // The cursor watches the request URI, as in the builder path below.
                    csChatMessageJoined.setNotificationUri(getContext().getContentResolver(), uri);
                    return csChatMessageJoined;
                case 760:
                    // Starts from ChatMessageFile, so only messages that have a file row are
                    // returned, each joined to its message. Selection and sortOrder apply inside
                    // this subquery, and the alias ChatMessage lets the outer query join the
                    // sender.
                    String fileQueryTable = "(SELECT " +
                    "ChatMessage._id AS ID "+
                    ",ChatMessage.*"+
                    ",path" +
                    ",path" +
                    ",fileType"+
                    ",mediaId" +
                    ",viewCount" +
                    ",downloadAbortAttempt" +
                    ",downloadAttempts" +
                    ",downloadStartDate"+
                    ",downloadFinishDate"+
                    ",lastViewDate"+
                    ",lastDownloadError" +
                    ",isNeedToUpload"+
                    ",thumbnail"+
                    ",uploadedDate"+
                    ",lastUploadAttemptDate"+
                    ",lastUploadAttempts"+
                    ",lastUploadError"+
                    ",mediaDuration"+
                    ",fileName"+
                    ",contentSize"+
                    ",caption"+
                    ",comment"+
                    ",numOfPdfPages" +
                    " FROM ChatMessageFile" +
                                    " LEFT JOIN ChatMessage"+
                                    " ON ChatMessageFile.chatMessageRowId = ChatMessage._id" +
                                    " WHERE " + selection +
                                    (!TextUtils.isEmpty(sortOrder) ? " ORDER BY " + sortOrder :  " ") +
                                ") AS " + "ChatMessage";

                    // Adds the sender's User columns by joining the subquery's sender to
                    // User.userId.
                    Cursor c = database.rawQuery("SELECT " +
                            "ChatMessage._id AS ID " +
                            ",ChatMessage.*" +
                            ",name" +
                            ",emailAddress" +
                            ",profileKey" +
                            ",profileThumbURL" +
                            ",photoUri" +
                            " FROM " + fileQueryTable +
                            " LEFT JOIN User ON (ChatMessage.sender = User.userId) ",
                            selectionArgs);

                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    return c;
                case 140:
                    tableName = "ChatMessageText";
                    break;
                case 100:
                case 560:
                    tableName = "ChatMessage";
                    break;
                case 120:
                    tableName = "AuthenticateUser";
                    break;
                case 80:
                    tableName = "GroupMember";
                    break;
                case 60:
                case 180:
                    // Codes 60 and 180 read the plain RecentChatMessage table, unlike code 50.
                    tableName = "RecentChatMessage";
                    break;
                case 750:
                    // Each recent-chat row is joined to its message in ChatMessageView by
                    // messageId, and its userId is matched against both User and Groups. Whichever
                    // of those tables holds that id fills its columns; the others stay null. Both
                    // selection and sortOrder are written unconditionally, so both must be
                    // non-empty.
                    Cursor csRecentChatMessageFull = database.rawQuery("SELECT " +
                                    "ChatMessageView._id" +
                                    ",RecentChatMessage.*" +
                                    ",ChatMessageView.sender" +
                                    ",ChatMessageView.target" +
                                    ",ChatMessageView.messageId" +
                                    ",ChatMessageView.type" +
                                    ",ChatMessageView.creationDate" +
                                    ",ChatMessageView.sortDate" +
                                    ",ChatMessageView.serverReceivedDate" +
                                    ",ChatMessageView.updateDate" +
                                    ",ChatMessageView.deliveryDate" +
                                    ",ChatMessageView.isRead" +
                                    ",ChatMessageView.readDate" +
                                    ",ChatMessageView.isDelivered" +
                                    ",ChatMessageView.syncDate" +
                                    ",ChatMessageView.isMail" +
                                    ",ChatMessageView.isItem" +
                                    ",ChatMessageView.isFavorite" +
                                    ",ChatMessageView.isMessageDelete" +
                                    ",ChatMessageView.message_content" +
                                    ",ChatMessageView.actionTypeId" +
                                    ",User.userId" +
                                    ",User.roleId" +
                                    ",User.personId" +
                                    ",User.adressBookContactName" +
                                    ",User.name" +
                                    ",User.contactName" +
                                    ",User.phoneNumber" +
                                    ",User.lastSeen" +
                                    ",User.photoUri" +
                                    ",User.status" +
                                    ",User.emailAddress" +
                                    ",User.allowedTransmissionMediums" +
                                    ",User.AddressbookRecordId" +
                                    ",User.isBlocked" +
                                    ",User.isOnline" +
                                    ",User.isFavorite" +
                                    ",User.profileKey" +
                                    ",User.profileThumbURL" +
                                    ",User.userType" +
                                    ",User.deletedDate" +
                                    ",User.lSPrivacy" +
                                    ",Groups.groupId" +
                                    ",Groups.adminUserId" +
                                    ",Groups.groupName" +
                                    ",Groups.isPublic" +
                                    ",Groups.isAcknowledge" +
                                    ",Groups.groupProfileThumbURL" +
                                    ",Groups.allowedTransmissionMediumTypes" +
                                    ",Groups.startMuteTime" +
                                    ",Groups.muteForTimeType" +
                                    ",Groups.groupProfileKey" +
                                    ",Groups.groupProfilePic" +
                                    " FROM RecentChatMessage" +
                                    " LEFT JOIN ChatMessageView" +
                                    " on (RecentChatMessage.messageId = ChatMessageView._id)" +
                                    " LEFT JOIN User" +
                                    " ON RecentChatMessage.userId = User.userId" +
                                    " LEFT JOIN Groups" +
                                    " ON RecentChatMessage.userId = Groups.groupId" +
                                    " WHERE " + selection +
                                    " ORDER BY " + sortOrder,
                            selectionArgs);

                    csRecentChatMessageFull.setNotificationUri(getContext().getContentResolver(), uri);
                    return csRecentChatMessageFull;
                case 790:
                    // Keeps the caller's projection. Each recent row gains its User columns, or
                    // nulls when no user has that id.
                    tableName = "RecentChatMessage" +
                            " LEFT JOIN User ON (RecentChatMessage.userId = User.userId)";
                    break;
                case 50:
                    // The recent-chat view is joined to User and Groups on the same userId, so
                    // each row fills user columns or group columns.
                    tableName = "ChatMessageViewRecent" +
                            " LEFT JOIN User ON (ChatMessageViewRecent.userId = User.userId)" +
                            " LEFT JOIN Groups ON (ChatMessageViewRecent.userId = Groups.groupId )";

                    // DISTINCT in the first projection entry lands directly after SELECT, so it
                    // de-duplicates whole result rows. The aliases give each column a plain name
                    // with no table prefix.
                    projection = new String[]{"DISTINCT ChatMessageViewRecent._id AS _id",
                            "sender",
                            "target",
                            "messageId",
                            "type",
                            "creationDate",
                            "sortDate",
                            "serverReceivedDate",
                            "updateDate",
                            "deliveryDate",
                            "isRead",
                            "readDate",
                            "isDelivered",
                            "syncDate",
                            "isMail",
                            "isItem",
                            "isMessageDelete",
                            "message_content",
                            "actionTypeId",
                            "chatType",
                            "unreadCount",
                            "organizationId",
                            "User.userId AS userId",
                            "User.roleId AS roleId",
                            "User.personId AS personId",
                            "User.adressBookContactName AS adressBookContactName",
                            "User.name AS name",
                            "User.contactName AS contactName",
                            "User.phoneNumber AS phoneNumber",
                            "User.lastSeen AS lastSeen",
                            "User.photoUri AS photoUri",
                            "User.status AS status",
                            "User.emailAddress AS emailAddress",
                            "User.allowedTransmissionMediums AS allowedTransmissionMediums",
                            "User.AddressbookRecordId AS AddressbookRecordId",
                            "User.isBlocked AS isBlocked",
                            "User.isOnline AS isOnline",
                            "User.isFavorite AS isFavorite",
                            "User.profileKey AS profileKey",
                            "User.profileThumbURL AS profileThumbURL",
                            "User.userType AS userType",
                            "User.deletedDate AS deletedDate",
                            "User.lSPrivacy AS lSPrivacy",
                            "User.privacy_profile AS privacy_profile",
                            "User.privacy_about AS privacy_about",
                            "User.privacy_lastseen AS privacy_lastseen",
                            "User.isWhiteListed AS isWhiteListed",
                            "Groups.groupId AS groupId",
                            "Groups.adminUserId AS adminUserId",
                            "Groups.groupName AS groupName",
                            "Groups.isPublic AS isPublic",
                            "Groups.isAcknowledge AS isAcknowledge",
                            "Groups.groupProfileThumbURL AS groupProfileThumbURL",
                            "Groups.allowedTransmissionMediumTypes AS allowedTransmissionMediumTypes",
                            "Groups.startMuteTime AS startMuteTime",
                            "Groups.muteForTimeType AS muteForTimeType",
                            "Groups.groupProfileKey AS groupProfileKey",
                            "Groups.groupProfilePic AS groupProfilePic"};
                    break;
                case 210:
                    // Reads the ChatMessageView view with the caller's projection, selection and
                    // order.
                    tableName = "ChatMessageView";
                    break;
                case 90:
                    // Each member is joined to its User row, and to its Groups row only when that
                    // member is the group's admin; for other members the Groups columns are null.
                    tableName = "GroupMember"
                            + " LEFT JOIN User"
                            + " ON (GroupMember.memberId = User.userId)"
                            + " LEFT JOIN Groups"
                            + " ON (GroupMember.memberId = Groups.adminUserId"
                            + " AND GroupMember.groupRefId = Groups.groupId)";

                    // This fixed projection replaces the caller's, and the sort order set below
                    // does too. The CASE yields 1 for the current user's id and 0 for everyone
                    // else. With the current user u1 and members u2 and u3, the order is u2 and u3
                    // by lower-cased name, then u1.
                    projection = new String[]{
                            // fields from USER table
                            "User.userId",
                            "User.roleId",
                            "User.adressBookContactName",
                            "User.name",
                            "User.contactName",
                            "User.phoneNumber",
                            "User.lastSeen",
                            "User.photoUri",
                            "User.status",
                            "User.emailAddress",
                            "User.allowedTransmissionMediums",
                            "User.AddressbookRecordId",
                            "User.isBlocked",
                            "User.isOnline",
                            "User.personId",
                            "User.profileKey",
                            "User.isFavorite",
                            "User.userType",
                            "User.deletedDate",
                            "User.profileThumbURL",
                            "User.lSPrivacy",
                            "User.privacy_profile",
                            "User.privacy_about",
                            "User.privacy_lastseen",
                            "User.isWhiteListed",
                            // fields from GROUPS table
                            "Groups.adminUserId",
                            "Groups.orgID",
                            "Groups.isPublic",
                            "Groups.isAcknowledge",
                            // fields from GroupMember table
                            "GroupMember.*",
                    };

                    // the current user is listed last, the others by name
                    sortOrder = " CASE WHEN userId"
                            + " IS '" + UserSession.getInstance().getUserId() + "' THEN 1"
                            + " ELSE 0 END,  LOWER(name) ASC";

                    break;
                case 200:
                    // Plain table reads follow, each keeping the caller's projection, selection
                    // and order.
                    tableName = "GroupActivity";
                    break;
                case 400:
                    tableName = "Organization";
                    break;
                case 720:
                    tableName = "AppOfflineData";
                    break;
                case 730:
                    tableName = "AppMediaDetails";
                    break;
                case 580:
                    tableName = "ChatBG";
                    break;
                case 590:
                    tableName = "Reaction";
                    break;
                case 600:
                    tableName = "ReactionDetails";
                    break;
                case 620:
                    // Each reaction detail gains the reacting User's columns; the caller's
                    // projection is kept.
                    tableName = "ReactionDetails"
                           + " LEFT JOIN User"
                            + " ON (ReactionDetails.userID = User.userId)";
                    break;
                case 770:
                    tableName = "VPredictionDetails";
                    break;
                case 610:
                    tableName = "Emoji";
                    break;
                case 630:
                    // Comments are joined to their author. The default projection applies only
                    // when the caller passes none.
                    tableName = "PostComment"
                    + " LEFT JOIN User"
                    + " ON (PostComment.userID = User.userId)";

                    if (projection
                            == null) {
                        projection = new String[]{
                                "PostComment.*",
                                "User.name",
                                "User.profileThumbURL"
                        };
                    }

                    break;
                case 810:
                    tableName = "OrgFieldTag"
                            + " LEFT JOIN UserFieldTag"
                            + " ON (OrgFieldTag.tagId = UserFieldTag.tagId )";
                    // Gives one row per distinct UserFieldTag.value across the org tags. Org tags
                    // with no user value all fall into a single group with a null value.
                    groupBy = "UserFieldTag.value";
                    break;
                case 640:
                    tableName = "OrgFieldTag";
                    break;
                case 650:
                    tableName = "UserFieldTag";
                    break;
                case 780:
                    // User tag values are joined to their org tag definitions. The default
                    // projection applies only when the caller passes none.
                    tableName = "UserFieldTag"
                            + " LEFT JOIN OrgFieldTag"
                            + " ON (UserFieldTag.tagId = OrgFieldTag.tagId)";

                    if (projection == null) {
                        projection = new String[] {
                                "UserFieldTag.*",
                                "OrgFieldTag.name",
                                "OrgFieldTag.organizationId",
                                "OrgFieldTag.fieldType",
                                "OrgFieldTag.type",
                                "OrgFieldTag.createdBy",
                                "OrgFieldTag.createdAt",
                                "OrgFieldTag.isAppliedToAll"};
                    }

                    break;
                case 660:
                    tableName = "SearchHistory";
                    break;
                case 670:
                    tableName = "ToolbarMenu";
                    break;

                case 690:
                    tableName = "AppConfigs";
                    break;
                case 700:
                    tableName = "UserConfig";
                    break;
                case 680:
                    tableName = "NotificationSettings";
                    break;
                case 710:
                    tableName = "IntegrationFilter";
                    break;
                case 540:
                    tableName = "Integration";
                    break;
                case 550:
                    tableName = "IntegrationCommand";
                    break;
                case 570:
                    tableName = "IntegrationCommandParameter";
                    break;
                case 820:
                    // Starts from User, so every user appears, with recent-chat and group columns
                    // null when the user has no recent chat. Here organizationId comes from
                    // User.orgID rather than from the view as in code 50.
                    tableName = "User" +
                            " LEFT JOIN ChatMessageViewRecent ON (User.userId = ChatMessageViewRecent.userId)" +
                            " LEFT JOIN Groups ON (ChatMessageViewRecent.userId = Groups.groupId )";

                    // As in code 50, DISTINCT in the first entry applies to whole rows, and the
                    // aliases flatten the column names.
                    projection = new String[]{"DISTINCT ChatMessageViewRecent._id AS _id",
                            "ChatMessageViewRecent.sender",
                            "ChatMessageViewRecent.target",
                            "ChatMessageViewRecent.messageId",
                            "ChatMessageViewRecent.type",
                            "ChatMessageViewRecent.creationDate",
                            "ChatMessageViewRecent.sortDate",
                            "ChatMessageViewRecent.serverReceivedDate",
                            "ChatMessageViewRecent.updateDate",
                            "ChatMessageViewRecent.deliveryDate",
                            "ChatMessageViewRecent.isRead",
                            "ChatMessageViewRecent.readDate",
                            "ChatMessageViewRecent.isDelivered",
                            "ChatMessageViewRecent.syncDate",
                            "ChatMessageViewRecent.isMail",
                            "ChatMessageViewRecent.isItem",
                            "ChatMessageViewRecent.isMessageDelete",
                            "ChatMessageViewRecent.message_content",
                            "ChatMessageViewRecent.actionTypeId",
                            "ChatMessageViewRecent.chatType",
                            "ChatMessageViewRecent.unreadCount",
                            "User.orgID AS organizationId",
                            "User.userId AS userId",
                            "User.roleId AS roleId",
                            "User.personId AS personId",
                            "User.adressBookContactName AS adressBookContactName",
                            "User.name AS name",
                            "User.contactName AS contactName",
                            "User.phoneNumber AS phoneNumber",
                            "User.lastSeen AS lastSeen",
                            "User.photoUri AS photoUri",
                            "User.status AS status",
                            "User.emailAddress AS emailAddress",
                            "User.allowedTransmissionMediums AS allowedTransmissionMediums",
                            "User.AddressbookRecordId AS AddressbookRecordId",
                            "User.isBlocked AS isBlocked",
                            "User.isOnline AS isOnline",
                            "User.isFavorite AS isFavorite",
                            "User.profileKey AS profileKey",
                            "User.profileThumbURL AS profileThumbURL",
                            "User.userType AS userType",
                            "User.deletedDate AS deletedDate",
                            "User.lSPrivacy AS lSPrivacy",
                            "User.privacy_profile AS privacy_profile",
                            "User.privacy_about AS privacy_about",
                            "User.privacy_lastseen AS privacy_lastseen",
                            "User.isWhiteListed AS isWhiteListed",
                            "Groups.groupId AS groupId",
                            "Groups.adminUserId AS adminUserId",
                            "Groups.groupName AS groupName",
                            "Groups.isPublic AS isPublic",
                            "Groups.isAcknowledge AS isAcknowledge",
                            "Groups.groupProfileThumbURL AS groupProfileThumbURL",
                            "Groups.allowedTransmissionMediumTypes AS allowedTransmissionMediumTypes",
                            "Groups.startMuteTime AS startMuteTime",
                            "Groups.muteForTimeType AS muteForTimeType",
                            "Groups.groupProfileKey AS groupProfileKey",
                            "Groups.groupProfilePic AS groupProfilePic"};
                    break;
                case 830:
                    // Reads install-base rows by raw SQL, with _id aliased to ID. Selection is
                    // written after WHERE unconditionally, so it must be non-empty. The caller's
                    // projection and sortOrder are not used.
                    Cursor c2 = database.rawQuery("SELECT" +
                                    " _id AS ID " +
                                    ",name" +
                                    ",description" +
                                    ",location" +
                                    ",agencyId" +
                                    ",agencyIdName" +
                                    ",careAreaId" +
                                    ",careAreaIdName" +
                                    ",serialId" +
                                    ",updatedSerialId" +
                                    ",customerId" +
                                    ",customerIdName" +
                                    ",endUserId" +
                                    ",endUserIdName" +
                                    ",customerWarrantyExpiryDate" +
                                    ",vendorWarrantyExpiryDate" +
                                    ",dataObject" +
                                    " FROM InstallBaseList"
                                    + " WHERE " + selection,
                            selectionArgs);

                    c2.setNotificationUri(getContext().getContentResolver(), uri);

                    return c2;
                default:
                    throw new IllegalArgumentException("Unsupported URI: "
                            + uri);

            }
            // Builder path for every case that broke out of the switch. tableName may be a plain
            // table, a view or a join expression.
            queryBuilder.setTables(tableName);

            // groupBy is set only by codes 160 and 810; no HAVING clause is ever passed.
            Cursor c = queryBuilder.query(database, projection, selection,
                    selectionArgs, groupBy, null, sortOrder);

            // Registers the cursor for changes on the request URI and its descendants, so the
            // id-suffixed URIs notified by insert, update and delete on the same path reach it.
            c.setNotificationUri(getContext().getContentResolver(), uri);

            return c;
        } catch (Exception e) {
            // Any failure, including an unknown URI or an SQL error, is logged with the table text
            // and returns null, so callers must handle a null cursor.
            Logger.error("ContentProvider :: query() :: Table :- " + tableName + ":: Exception :-" + e
                    .getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Returns -1 when no database is open, as delete does.
        if (database == null)
            return -1;

        int rowsUpdated = 0;
        String tableName = "";
        // Accepts fewer codes than insert and delete. Code 830 is not listed, so updating it
        // throws.
        switch (uriMatcher.match(uri)) {
            case 10:
                tableName = "User";
                break;
            case 70:
                tableName = "Groups";
                break;
            case 20:
                tableName = "Contact";
                break;
            case 30:
                tableName = "ChatMessage";
                break;
            case 140:
                tableName = "ChatMessageText";
                break;
            case 150:
                tableName = "ChatMessageFile";
                break;
            case 50:
                tableName = "RecentChatMessage";
                break;
            case 80:
                tableName = "GroupMember";
                break;
            case 120:
                tableName = "AuthenticateUser";
                break;
            case 630:
                tableName = "PostComment";
                break;
            case 200:
                tableName = "GroupActivity";
                break;
            case 400:
                tableName = "Organization";
                break;
            case 580:
                tableName = "ChatBG";
                break;
            case 700:
                tableName = "UserConfig";
                break;
            case 690:
                tableName = "AppConfigs";
                break;
            case 680:
                tableName = "NotificationSettings";
                break;
            case 730:
                tableName = "AppMediaDetails";
                break;
            case 590:
                tableName = "Reaction";
                break;
            case 540:
                tableName = "Integration";
                break;
            case 550:
                tableName = "IntegrationCommand";
                break;
            case 570:
                tableName = "IntegrationCommandParameter";
                break;
            case 600:
                tableName = "ReactionDetails";
                break;
            case 610:
                tableName = "Emoji";
                break;
            case 640:
                tableName = "OrgFieldTag";
                break;
            case 650:
                tableName = "UserFieldTag";
                break;
            case 660:
                tableName = "SearchHistory";
                break;
            case 670:
                tableName = "ToolbarMenu";
                break;
            case 710:
                tableName = "IntegrationFilter";
                break;
            case 720:
                tableName = "AppOfflineData";
                break;
            case 770:
                tableName = "VPredictionDetails";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }


        // Values are written only to rows matching the selection; a null selection updates every
        // row of the table.
        rowsUpdated = database.update(tableName, values, selection,
                selectionArgs);
        // Notify the resolver of a change and return the number of items
        // updated

        if (rowsUpdated > 0) {
            // A notification will be sent to subscribers of this cursor
            Uri notificationUri = ContentUris.withAppendedId(uri, rowsUpdated);
            // As in delete, the updated row count is appended: changing 2 rows on uri notifies
            // uri/2. Nothing is sent when no row changed.
            getContext().getContentResolver().notifyChange(notificationUri,
                    null);
        }

        return rowsUpdated;
    }
}
