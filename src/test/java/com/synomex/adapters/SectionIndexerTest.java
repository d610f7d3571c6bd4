/*
 * Checks section indexing in PeopleAdapter and ContactAdapter over maps built by
 * ContactListBuilder.build. people makes users that have only a display name. headers renders
 * every row and records which rows show a header. filter runs the adapter's filter and blocks
 * until its callback reports a count. The first test sections names by letter; the second groups
 * the stub's users by the field FieldDefinition.getDefault returns once an org id is set.
 */
package com.synomex.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.TestSupport;
import com.synomex.core.FieldDefinition;
import com.synomex.core.UserDetails;
import com.synomex.fragments.ContactListBuilder;
import com.synomex.preferences.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SectionIndexerTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    private final PeopleAdapter adapter = new PeopleAdapter(RuntimeEnvironment.getApplication());

    private static ArrayList<UserDetails> people(String... names) {
        ArrayList<UserDetails> users = new ArrayList<>();
        for (String name : names) {
            UserDetails user = new UserDetails();
            user.displayName = name;
            users.add(user);
        }
        return users;
    }

    /** The header each row shows, "" where it is hidden. */
    private String headers() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position.
            TextView header = adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()))
                    .findViewById(R.id.header);
            // A hidden header adds nothing before the bar, so "A||B|#|||" means only rows 0, 2 and
            // 3 show one.
            out.append(header.getVisibility() == View.VISIBLE ? header.getText() : "").append('|');
        }
        return out.toString();
    }

    private void filter(String query) throws InterruptedException {
        // Starts at -1 because zero is a valid filtered count; the one-element array lets the
        // lambda write it.
        final int[] shown = {-1};
        adapter.getFilter().filter(query, count -> shown[0] = count);
        TestSupport.waitFor(() -> shown[0] >= 0);
    }

    @Test
    public void lettersMakeSectionsWithHeadersOnTheirFirstRows() throws Exception {
        // Names fall into A (rows 0-1, Adam at 1), B (row 2) and # (rows 3-5), where # holds the
        // digit-led, null and empty names.
        adapter.setItems(ContactListBuilder.build(people("bob", "3po", "alice", null, "Adam", ""), null));

        assertArrayEquals(new Object[]{"A", "B", "#"}, adapter.getSections());
        assertEquals(6, adapter.getCount());
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(3, adapter.getPositionForSection(2));
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getSectionForPosition(2));
        assertEquals(2, adapter.getSectionForPosition(5));
        assertEquals("Adam", adapter.getItem(1).displayName);
        assertNull(adapter.getItem(4).displayName);
        assertEquals("A||B|#|||", headers());

        // "o" keeps only bob and 3po, so each becomes a one-row section with its own header, and
        // 3po moves to position 1.
        filter("o");
        assertArrayEquals(new Object[]{"B", "#"}, adapter.getSections());
        assertEquals(1, adapter.getPositionForSection(1));
        assertEquals("3po", adapter.getItem(1).displayName);
        assertEquals("B|#|", headers());
        // An empty query brings back all six rows.
        filter("");
        assertEquals(6, adapter.getCount());
    }

    @Test
    public void orgFieldGroupsByEachPersonsValue() throws Exception {
        TestSupport.signIn("u-100", "Resident#2024");
        new SessionManager(RuntimeEnvironment.getApplication()).setOrgId("tag-block");
        FieldDefinition org = FieldDefinition.getDefault(RuntimeEnvironment.getApplication());
        // Section keys come from each person's value of this field, in the order A, B, Gate 1.
        Map<String, ArrayList<UserDetails>> sections = ContactListBuilder.build(UserDetails.getAll(), org);

        assertEquals(Arrays.asList("A", "B", "Gate 1"), new ArrayList<>(sections.keySet()));
        assertEquals("Ayesha Khan", sections.get("A").get(0).displayName);
        assertEquals("Sana Malik", sections.get("A").get(1).displayName);
        ContactAdapter contacts = new ContactAdapter(RuntimeEnvironment.getApplication());
        contacts.setItems(sections);
        assertArrayEquals(new Object[]{"A", "B", "Gate 1"}, contacts.getSectionTitles());
        // Positions count only people: A's two fill 0-1 and B's one is 2, so Gate 1 starts at 3
        // out of 4 items, with no header rows in between.
        assertEquals(3, contacts.getPositionForSection(2));
        assertEquals(4, contacts.getItemCount());
    }
}
