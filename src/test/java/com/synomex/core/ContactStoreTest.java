/*
 * Checks UserDetails lookups and ContactStore group listing against the database. The users and
 * group g-1 the tests expect without inserting come with the server rule's setup, and insert adds
 * further rows through the content resolver. names joins each user's getName(0) with commas, so
 * comparisons also check order.
 */
package com.synomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.synomex.TestSupport;
import com.synomex.database.DatabaseContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ContactStoreTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void usersLoadFromDatabase() {
        // u-900 carries a deletedDate and u-901 has orgID org-2; neither appears in getAll, yet
        // fromUserId still finds u-900 and reports it removed.
        insert(DatabaseContract.USER_PATH, "userId", "u-900", "orgID", "org-1", "name", "Zed", "deletedDate", "5");
        insert(DatabaseContract.USER_PATH, "userId", "u-901", "orgID", "org-2", "name", "Adam");
        assertEquals("Ayesha Khan,Bilal Ahmed,Omar Farooq,Sana Malik", names(UserDetails.getAll()));
        assertEquals("Ayesha Khan", names(UserDetails.getByTag("tag-movein")));
        assertEquals(4, UserDetails.getByTag("tag-block").size());

        UserDetails bilal = UserDetails.fromUserId("u-101");
        assertEquals("Bilal Ahmed +923001110002", bilal.getName(0) + " " + bilal.phoneNumber);
        assertTrue(bilal.isFavorite() && bilal.isVisible() && !bilal.isRemoved());
        assertTrue(UserDetails.fromUserId("u-900").isRemoved());
        // An unknown id gives null rather than an empty user.
        assertNull(UserDetails.fromUserId("u-999"));
    }

    @Test
    public void groupsAreGroupedByFirstLetterAndAreTheContacts() {
        insert(DatabaseContract.GROUPS_PATH, "groupId", "g-7", "groupName", "7th Floor", "adminUserId", "u-101");
        insert(DatabaseContract.GROUPS_PATH, "groupId", "g-8", "groupName", "block B", "isBroadcast", "1");
        // Rows come sorted by lower-cased name, and fromCursor keys them by lower-case first
        // letter with digit-led "7th Floor" under #, so Block A Residents and block B share key b.
        Cursor cursor = resolver.query(DatabaseContract.GroupsTable.CONTENT_URI, null, null, null, "LOWER(groupName)");
        TreeMap<String, ArrayList<ContactStore>> groups = ContactStore.fromCursor(cursor);
        cursor.close();
        assertEquals("[#, b]", groups.keySet().toString());
        ContactStore first = groups.get("b").get(0);
        assertEquals("g-1 Block A Residents u-100", first.groupId + " " + first.name + " " + first.userId);
        // g-8's isBroadcast value "1" reads back as true.
        assertTrue(first.isAdmin() && groups.get("b").get(1).broadcast);
        assertEquals("7th Floor", groups.get("#").get(0).name);
        // getContacts returns the groups as UserDetails in name order, with userId holding the
        // group id.
        ArrayList<UserDetails> contacts = ContactStore.getContacts(RuntimeEnvironment.getApplication());
        assertEquals("7th Floor,Block A Residents,block B", names(contacts));
        assertEquals("g-1", contacts.get(1).userId);
    }

    private void insert(String path, Object... namesAndValues) {
        resolver.insert(DatabaseContract.uri(path), TestSupport.values(namesAndValues));
    }

    private static String names(ArrayList<UserDetails> users) {
        StringBuilder out = new StringBuilder();
        for (UserDetails user : users)
            out.append(out.length() == 0 ? "" : ",").append(user.getName(0));
        return out.toString();
    }
}
