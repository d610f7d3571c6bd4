/*
 * Tests for the new group, new broadcast and clone group screens, run against a fresh stub server
 * signed in as u-100. A test fills the screen's name field and controls. create then presses the
 * toolbar item and reads the newest group back from the stub's live data, so each check covers
 * both the screen and what the app sent to the server.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.pakguardresident.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupScreensTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    /** Types the name, presses Create and returns the group the server made. */
    private JSONObject create(CommonActivity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.editText)).setText(name);
        // After a successful create the screen is expected to finish and start the home screen.
        // The last entry of the server's groups array is then taken as the group just made.
        assertTrue(Screens.press(screen, R.id.menu_create));
        TestSupport.waitFor(screen::isFinishing);
        Screens.next(screen, MainActivity.class);
        JSONArray groups = server.stub.data.getJSONArray("groups");
        JSONObject group = groups.getJSONObject(groups.length() - 1);
        assertEquals(name, group.getString("name"));
        return group;
    }

    @Test
    public void newGroupCountsNameAddsMembersAndCreatesWithIcon() throws Exception {
        // The start argument 2 opens the screen for a group with members. The broadcast test below
        // starts it with 3, which hides the member section.
        CommonActivity screen = Screens.open(CommonActivity.class, Screens.startedBy(a -> CommonActivity.start(a, 2)));
        // With an empty name, the create press only shows a toast and the server sees no create
        // call.
        Screens.press(screen, R.id.menu_create);
        assertEquals(screen.getString(R.string.provide_group_subject_text), ShadowToast.getTextOfLatestToast());
        assertFalse(server.stub.calls.contains("/group/create"));
        ((EditText) screen.findViewById(R.id.editText)).setText("Gate");
        // The counter shows what is left of a 25-character limit: "Gate" uses 4, so 21 remain.
        assertEquals("21", Screens.text(screen, R.id.count_char_text));
        ((EditText) screen.findViewById(R.id.editText)).setText("Residents of the east wing, block C");
        // A longer name is cut at 25 characters, so the text ends in "win" and the counter reads
        // 0.
        assertEquals("Residents of the east win", Screens.text(screen, R.id.editText));
        assertEquals("0", Screens.text(screen, R.id.count_char_text));
        ImageView icon = screen.findViewById(R.id.thumbnail_icon);
        // Before a picture is picked, the icon is a TextDrawable.
        assertTrue(icon.getDrawable() instanceof TextDrawable);

        Screens.click(screen.findViewById(R.id.addMember));
        ListView contacts = screen.findViewById(R.id.multi_choice_list);
        // The contact list fills only after the main looper runs, so the test waits for the row
        // before clicking it.
        TestSupport.waitFor(() -> Screens.row(contacts, "Bilal Ahmed") != null);
        Screens.click(Screens.row(contacts, "Bilal Ahmed"));
        assertTrue(Screens.press(screen, R.id.menu_done));
        ListView members = screen.findViewById(R.id.selectedMembers);
        TestSupport.waitFor(() -> Screens.row(members, "Bilal Ahmed") != null);

        // Tapping the icon opens the picker dialog, which pickPicture answers with a red picture.
        Screens.click(icon);
        Screens.pickPicture(screen, Color.RED);
        JSONObject group = create(screen, "Gate Watch");
        // The creator comes first in the members, followed by the chosen contact.
        assertEquals("[\"u-100\",\"u-101\"]", group.getJSONArray("members").toString());
        // The icon upload can land after create returns, so the test waits for the group to get a
        // profileKey.
        TestSupport.waitFor(() -> group.has("profileKey"));
    }

    @Test
    public void newBroadcastHasNoMembersAndIsCreatedAsBroadcast() throws Exception {
        CommonActivity screen = Screens.open(CommonActivity.class, Screens.startedBy(a -> CommonActivity.start(a, 3)));
        assertEquals(View.GONE, screen.findViewById(R.id.addMemberLayout).getVisibility());
        assertTrue(create(screen, "Notices").getBoolean("isBroadcast"));
    }

    @Test
    public void cloneOpensCopyOfTheGroupWithItsMembers() {
        CloneGroupActivity screen = Screens.open(CloneGroupActivity.class, Screens.startedBy(a -> CloneGroupActivity.start(a, "g-1")));
        // The clone's name is the source group's name with "Copy Of " in front, and the source
        // group's members are listed as selected.
        assertEquals("Copy Of Block A Residents", Screens.text(screen, R.id.editText));
        ListView members = screen.findViewById(R.id.selectedMembers);
        assertNotNull(Screens.row(members, "Bilal Ahmed"));
        assertNotNull(Screens.row(members, "Sana Malik"));
    }
}
