/*
 * Tests SynomexContentProvider through ContentResolver: insert, query, update and delete on each
 * DatabaseContract path, its joined views, errors for unknown or read-only uris, and the loaders
 * that run SQL feed lines. insert asserts that the returned uri is the last one notified. read
 * queries a path and flattens the cursor through rows. provider reaches the provider object for
 * loader methods the resolver lacks. message supplies the ChatMessage values shared by every feed
 * line.
 */
package com.synomex.database;

import static com.synomex.TestSupport.values;
import static com.synomex.database.DatabaseContract.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.synomex.core.UserSession;
import com.synomex.parser.ResponseParser;
import com.synomex.preferences.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynomexContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void userPaths() throws Exception {
        // The first row's uri ends in /1; inserting u1 again replaces that row, as later reads
        // list only Anna and Bo.
        assertEquals(uri(USER_PATH) + "/1", insert(USER_PATH, "userId", "u1", "orgID", "o1", "name", "Ann", "roleId", 1));
        insert(USER_PATH, "userId", "u1", "orgID", "o1", "name", "Anna", "roleId", 1);
        insert(USER_PATH, "userId", "u2", "orgID", "o2", "name", "Bo", "roleId", 1);
        insert(USER_FIELD_TAG_PATH, "userID", "u2", "tagId", "t1", "isAdded", 1, "value", "A");
        assertEquals("Anna,Bo", read(USER_PATH, "name", null));
        assertEquals("Anna,Bo", read(CONTACTS_PATH, "name", null));
        assertEquals("Bo", read(USER_NOT_NULL_PATH, "name", "orgID =?", "o2"));
        // Both users have roleId 1, so the grouped path returns a single row.
        assertEquals("1", read(USER_GROUPED_PATH, "roleId", "roleId"));
        // The filtered path adds the tag row's value A beside Bo.
        assertEquals("Bo A", read(USER_FILTERED_PATH, "name value", "tagId =?", "t1"));
        assertEquals(1, resolver.update(uri(USER_PATH), values("name", "Bob"), "userId =?", new String[]{"u2"}));
        // The update notifies the user uri with /1 appended.
        assertEquals(uri(USER_PATH) + "/1", lastNotified());
        // Deleting by org removes Anna, leaving only the renamed Bob.
        assertEquals(1, resolver.delete(uri(USER_PATH), "orgID =?", new String[]{"o1"}));
        assertEquals("Bob", read(USER_PATH, "name", null));
    }

    @Test
    public void groupPaths() throws Exception {
        // u1 becomes the current user and is also the group's admin below.
        ResponseParser.parseUserParams(new JSONObject("{\"user\":{\"userId\":\"u1\"}}"));
        insert(USER_PATH, "userId", "u1", "name", "Ann");
        insert(USER_PATH, "userId", "u3", "name", "cy");
        insert(USER_PATH, "userId", "u2", "name", "Bo");
        insert(GROUPS_PATH, "groupId", "g1", "adminUserId", "u1", "groupName", "Team", "isPublic", "true");
        for (String member : new String[]{"u1", "u2", "u3"})
            insert(GROUP_MEMBER_PATH, "groupRefId", "g1", "memberId", member);
        assertEquals("Team", read(GROUPS_PATH, "groupName", "isPublic =?", "true"));
        // Members come back as u2, u3, u1, and only u1's row carries the group's isPublic value.
        assertEquals("u2 null,u3 null,u1 true", read(GROUP_MEMBER_DETAILS_PATH, "userId isPublic", "GroupMember.groupRefId =?", "g1"));
        // A null selection updates every group row, here the single one.
        assertEquals(1, resolver.update(uri(GROUPS_PATH), values("groupName", "Crew"), null, null));
        assertEquals(1, resolver.delete(uri(GROUP_MEMBER_PATH), "memberId =?", new String[]{"u3"}));
        assertEquals("Crew u2,u1", read(GROUPS_PATH, "groupName", null) + " " + read(GROUP_MEMBER_DETAILS_PATH, "userId", null));
    }

    @Test
    public void chatMessagePathsAndJoinedViews() {
        insert(USER_PATH, "userId", "u1", "name", "Ann");
        insert(CHAT_MESSAGE_PATH, "_id", 1, "sender", "u1", "target", "u2", "messageId", "m1");
        insert(CHAT_MESSAGE_PATH, "_id", 2, "sender", "u1", "target", "u2", "messageId", "m2");
        insert(CHAT_MESSAGE_TEXT_PATH, "chatMessageRowId", 1, "message_content", "hi");
        insert(CHAT_MESSAGE_FILE_PATH, "chatMessageRowId", 2, "path", "/f.jpg", "numOfPdfPages", 3);
        // The message path joins in the sender's name, text and file columns: message 1 has text
        // only, message 2 a file of 3 pages.
        assertEquals("1 Ann hi null,2 Ann null 3", read(CHAT_MESSAGE_PATH, "ID name message_content numOfPdfPages", "target =?", "u2"));
        assertEquals("hi null,null /f.jpg", read(CHAT_MESSAGE_JOIN_PATH, "message_content path", null));
        assertEquals("1 hi,2 null", read(CHAT_MESSAGE_JOINED_PATH, "ID message_content", "target =?", "u2"));
        assertEquals("m2 Ann", read(CHAT_MESSAGE_FILE_QUERY_PATH, "messageId name", "target =?", "u2"));
        assertEquals("m1,m2 m1,m2", read(CHAT_MESSAGE_TABLE_PATH, "messageId", null) + " " + read(CHAT_MESSAGE_RAW_PATH, "messageId", null));
        // Querying the file path returns null, while insert, update and delete on it work.
        assertNull(resolver.query(uri(CHAT_MESSAGE_FILE_PATH), null, null, null, null));
        assertEquals(1, resolver.update(uri(CHAT_MESSAGE_PATH), values("isRead", 1), "messageId =?", new String[]{"m1"}));
        assertEquals(1, resolver.update(uri(CHAT_MESSAGE_TEXT_PATH), values("message_content", "yo"), null, null));
        // The view reflects both updates: isRead on the message and the edited text.
        assertEquals("1 yo", read(CHAT_MESSAGE_VIEW_PATH, "isRead message_content", "messageId =?", "m1"));
        assertEquals(1, resolver.delete(uri(CHAT_MESSAGE_FILE_PATH), null, null));
        assertEquals(1, resolver.delete(uri(CHAT_MESSAGE_PATH), "_id = 2", null));
        // After the file row and message 2 are deleted, the join shows message 1 with a null path.
        assertEquals("1 null", read(CHAT_MESSAGE_JOIN_PATH, "_id path", null));
    }

    @Test
    public void recentChatPaths() {
        insert(USER_PATH, "userId", "u2", "orgID", "o1", "name", "Bo");
        insert(GROUPS_PATH, "groupId", "g1", "groupName", "Team");
        insert(CHAT_MESSAGE_PATH, "_id", 1, "sender", "u1", "target", "u2", "messageId", "m1");
        insert(CHAT_MESSAGE_TEXT_PATH, "chatMessageRowId", 1, "message_content", "hi");
        insert(RECENT_CHAT_MESSAGE_PATH, "userId", "u2", "messageId", 1, "chatType", 1);
        insert(RECENT_CHAT_MESSAGE_PATH, "userId", "g1", "messageId", 1, "chatType", 2);
        // The u2 row (chatType 1) reads with the user's name and the g1 row (chatType 2) with the
        // group's name; both pick up message 1's text.
        assertEquals("Bo null hi,null Team hi", read(RECENT_CHAT_MESSAGE_PATH, "name groupName message_content", null));
        assertEquals("u2,g1 u2,g1", read(RECENT_CHAT_MESSAGE_TABLE_PATH, "userId", null) + " " + read(RECENT_CHAT_MESSAGE_PLAIN_PATH, "userId", null));
        assertEquals("Bo,null", read(RECENT_CHAT_MESSAGE_USER_PATH, "name", null));
        // Only the user row appears here, with the user's orgID exposed as organizationId.
        assertEquals("hi o1", read(USER_RECENT_CHAT_PATH, "message_content organizationId", null));
        Cursor full = resolver.query(uri(RECENT_CHAT_MESSAGE_FULL_PATH), null, "RecentChatMessage.chatType =?",
                new String[]{"2"}, "RecentChatMessage._id");
        // The full path accepts table-qualified selection and sort columns.
        assertEquals("Team m1 hi", rows(full, "groupName messageId message_content"));
        assertEquals(1, resolver.update(uri(RECENT_CHAT_MESSAGE_PATH), values("unreadCount", 3), "userId =?", new String[]{"u2"}));
        assertEquals(1, resolver.delete(uri(RECENT_CHAT_MESSAGE_PATH), "userId =?", new String[]{"g1"}));
        // The unreadCount set on u2 survives after g1's row is deleted.
        assertEquals("3", read(RECENT_CHAT_MESSAGE_PATH, "unreadCount", null));
    }

    @Test
    public void unknownUriQueriesNullAndWritesThrow() {
        Uri unknown = uri("nothing");
        // An unmatched uri queries as null, but every write to it throws IllegalArgumentException.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values("_id", 1)));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("_id", 1), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // The contacts path rejects inserts and the install-base list path rejects updates.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri(CONTACTS_PATH), values("name", "x")));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(uri(INSTALL_BASE_LIST_PATH), values("name", "x"), null, null));
    }

    @Test
    public void feedLinesFollowTheLoaderRules() throws Exception {
        // The first feed line is a JSON header: B is saved as sst, A as the sync time, and its
        // user becomes the session user. Each later line is SQL: a statement split over two lines
        // still runs (Bo), lower-case inserts run, and the Delete line removes u4.
        provider().writeDataToDatabase(stream(
                "{\"A\":\"2024-05-01T10:00:00.000Z\",\"B\":\"tok-1\",\"user\":{\"userId\":\"u1\",\"orgId\":\"o1\"}}",
                "INSERT OR REPLACE INTO User(userId,name) VALUES('u1','Ann');",
                "INSERT OR REPLACE INTO User(userId,name)",
                "VALUES('u2','Bo');",
                "insert or replace into User(userId,name) VALUES('u3','Cy');",
                "insert or replace into User(userId,name) VALUES('u4','Di');",
                "INSERT OR REPLACE INTO ChatMessage VALUES(" + message(1) + ",'int-1',NULL,0,1,NULL,0);",
                "INSERT OR REPLACE INTO ChatMessageText(chatMessageRowId,message_content) VALUES(1,'hello');",
                "Delete from User where userId IN ('u4');"));
        assertEquals("Ann,Bo,Cy", read(USER_PATH, "name", null));
        // The ChatMessage line's values after the shared 24 land as IntegrationId int-1 and isMail
        // 1.
        assertEquals("hello int-1 1", read(CHAT_MESSAGE_PATH, "message_content IntegrationId isMail", null));
        SessionManager prefs = new SessionManager(app);
        // A is kept as given and again as the asserted number under lastMessageSyncDate.
        assertEquals("tok-1 2024-05-01T10:00:00.000Z 1714557600000", prefs.getString("sst") + " "
                + prefs.getString("lastMessageSyncUtcDate") + " " + prefs.getString("lastMessageSyncDate"));
        assertEquals("u1", UserSession.getInstance().getUserId());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // Loading sends a profile-update broadcast and then an integration-update one, and the
        // last change notified is on the profile uri.
        assertEquals("com.pakguardresident.ACTION_UPDATE_PROFILE com.pakguardresident.UPDATE_INTEGRATION_CMD_RECEIVER",
                sent.get(0).getAction() + " " + sent.get(1).getAction());
        assertEquals(ProfileContract.CONTENT_URI.toString(), lastNotified());
    }

    @Test
    public void fileStreamJsonAndSqlLoaders() throws Exception {
        SynomexContentProvider provider = provider();
        File file = File.createTempFile("feed", ".sql");
        // This file's ChatMessage line has four values after the shared 24.
        Files.write(file.toPath(), ("INSERT OR REPLACE INTO ChatMessage VALUES(" + message(1) + ",'int-1','{}',0,0);\n"
                + "INSERT OR REPLACE INTO RecentChatMessage(userId,messageId) VALUES('u2',1);").getBytes());
        provider.loadDatabaseFile(file);
        // Loading deletes the file once it is read.
        assertFalse(file.exists());
        provider.loadDatabaseFile(file); // a missing file loads nothing and throws nothing
        assertEquals("m1 int-1", read(CHAT_MESSAGE_TABLE_PATH, "messageId IntegrationId", null));
        assertEquals("u2", read(RECENT_CHAT_MESSAGE_TABLE_PATH, "userId", null));
        // This stream's ChatMessage line has two values after the shared 24 and is stored; its
        // RecentChatMessage line leaves no u3 row.
        provider.loadDatabaseStream(stream(
                "INSERT OR REPLACE INTO ChatMessage VALUES(" + message(2) + ",0,0);",
                "INSERT OR REPLACE INTO RecentChatMessage(userId,messageId) VALUES('u3',2);"));
        assertEquals("1,2", read(CHAT_MESSAGE_TABLE_PATH, "_id", null));
        assertEquals("u2", read(RECENT_CHAT_MESSAGE_TABLE_PATH, "userId", null));
        // The JSON string sets the session user, saves its integrations under that user and its
        // settings under that user and org.
        provider.parseJsonResponseParamsFromFile("{\"user\":{\"userId\":\"u5\",\"orgId\":\"o5\"},"
                + "\"integrations\":[{\"integrationID\":\"i1\",\"name\":\"Gate\"}],\"settings\":{\"snooze\":4}}");
        assertEquals("u5", UserSession.getInstance().getUserId());
        assertEquals("Gate", read(INTEGRATION_PATH, "integrationName", "authUserId =?", "u5"));
        assertEquals("4", read(NOTIFICATION_SETTINGS_PATH, "snooze", "userID =? AND orgID =?", "u5", "o5"));
        provider.executeSql("UPDATE ChatMessage SET target = 'u9' WHERE _id = 1");
        // SQL naming a missing table throws nothing and leaves the data unchanged.
        provider.executeSql("UPDATE Nowhere SET x = 1");
        assertEquals("u9,u2", read(CHAT_MESSAGE_TABLE_PATH, "target", null));
    }

    private SynomexContentProvider provider() {
        return (SynomexContentProvider) resolver.acquireContentProviderClient(SynomexContentProvider.contentUri)
                .getLocalContentProvider();
    }

    /** The first 24 of a feed's ChatMessage values (the loaders differ in the columns after them). */
    private static String message(int id) {
        // The id is both the row id and the suffix of the message id, which reads check as m1 and
        // m2.
        return id + ",'o1','u1','u2','m" + id + "',1,1,5,5,0,0,0,0,5,5,5,0,0,0,NULL,NULL,0,0,NULL";
    }

    private static ByteArrayInputStream stream(String... lines) {
        // Joined with newlines so each argument becomes one feed line.
        return new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Inserts a row and checks that the uri returned, with its row id, is the one notified. */
    private String insert(String path, Object... namesAndValues) {
        String inserted = resolver.insert(uri(path), values(namesAndValues)).toString();
        assertEquals(lastNotified(), inserted);
        return inserted;
    }

    private String lastNotified() {
        List<ShadowContentResolver.NotifiedUri> uris = Shadows.shadowOf(resolver).getNotifiedUris();
        // Takes the latest entry in notification order; throws if nothing has been notified yet.
        return uris.get(uris.size() - 1).uri.toString();
    }

    private String read(String path, String columns, String selection, String... args) {
        // No arguments are passed as null selection args.
        return rows(resolver.query(uri(path), null, selection, args.length == 0 ? null : args, null), columns);
    }

    /** The rows, joined by commas, each as the values of the space-separated columns. */
    private static String rows(Cursor cursor, String columns) {
        String[] names = columns.split(" ");
        StringBuilder out = new StringBuilder();
        // Columns within a row are joined by a space and rows by a comma; getString on NULL gives
        // null, which appends as "null" in the expected strings.
        while (cursor.moveToNext())
            for (int i = 0; i < names.length; i++)
                out.append(i > 0 ? " " : cursor.isFirst() ? "" : ",").append(cursor.getString(cursor.getColumnIndexOrThrow(names[i])));
        cursor.close();
        return out.toString();
    }
}
