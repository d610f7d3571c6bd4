/*
 * Tests the floating action menu on the compact chat screen while the signed-in session's rights
 * change. open edits the rights flags of the stub's fourth user, signs in as u-103 and opens
 * screen id 1. visibleEntries reports which menu entries are visible, and choose opens the menu,
 * taps an entry and returns the intent it started. Together they check which entries each rights
 * level shows, where each entry leads and how Back treats an open menu.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.pakguardresident.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonAppCompactActivityTest {

    /**
     * Fixes the order of names in visibleEntries' result.
     */
    private static final int[] ENTRIES = {R.id.fab_new_chat, R.id.fab_invite_user, R.id.fab_add_account,
            R.id.fab_add_group, R.id.fab_add_broadcast, R.id.fab_new_note, R.id.fab_new_post};

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    private CommonAppCompactActivity open(String rights) throws Exception {
        // Index 3 holds the account that signs in as u-103. Each flag is true only when rights
        // names it, so null gives full rights.
        JSONObject omar = server.stub.data.getJSONArray("users").getJSONObject(3);
        omar.put("isLimited", "isLimited".equals(rights)).put("isGuest", "isGuest".equals(rights));
        TestSupport.signIn("u-103", "Gate-House7");
        Bundle args = new Bundle();
        // The group-with flag is set for screen id 1, the screen whose floating menu is checked.
        args.putBoolean("extra_is_group_with", true);
        return Screens.open(CommonAppCompactActivity.class, Screens.startedBy(a -> CommonAppCompactActivity.start(a, 1, null, args)));
    }

    /**
     * Joins resource entry names with spaces; trim drops the trailing space, and the result is
     * empty when no entry is visible.
     */
    private static String visibleEntries(Activity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : ENTRIES) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.append(activity.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        return shown.toString().trim();
    }

    /**
     * The entry must be visible once the menu button is pressed, and the menu must be closed after
     * the click.
     */
    private static Intent choose(CommonAppCompactActivity activity, int entry) {
        FloatingActionMenu menu = activity.findViewById(R.id.fab_menu);
        menu.getMenuButton().performClick();
        assertTrue(activity.findViewById(entry).isShown());
        activity.findViewById(entry).performClick();
        assertFalse(activity.isFabMenuOpen());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fullRightsMenuOpensEachScreenAndBackClosesItFirst() throws Exception {
        CommonAppCompactActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_menu).getVisibility());
        // Full rights show the floating menu and hide buttonNew. The note and post entries stay
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonNew).getVisibility());
        assertEquals("fab_new_chat fab_invite_user fab_add_account fab_add_group fab_add_broadcast", visibleEntries(activity));

        // New chat, add group and add broadcast open CommonActivity with fragment ids 9, 2 and 3.
        // Invite opens sign-up in mode 103.
        Intent chat = choose(activity, R.id.fab_new_chat);
        assertEquals(CommonActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(9, chat.getIntExtra("fragmentID", 0));
        assertTrue(chat.getBooleanExtra("extra_is_group_with", false));
        assertEquals(2, choose(activity, R.id.fab_add_group).getIntExtra("fragmentID", 0));
        assertEquals(3, choose(activity, R.id.fab_add_broadcast).getIntExtra("fragmentID", 0));
        Intent invite = choose(activity, R.id.fab_invite_user);
        assertEquals(SignupAppCompActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(103, invite.getIntExtra("mode", 0));

        ((FloatingActionMenu) activity.findViewById(R.id.fab_menu)).getMenuButton().performClick();
        activity.onBackPressed();
        assertFalse(activity.isFabMenuOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void limitedOrGuestSessionSeesOnlyAddAccountWhichOpensIt() throws Exception {
        // Limited and guest sessions both show only add account, which opens fragment id 10.
        CommonAppCompactActivity limited = open("isLimited");
        assertEquals("fab_add_account", visibleEntries(limited));
        assertEquals(10, choose(limited, R.id.fab_add_account).getIntExtra("fragmentID", 0));
        assertEquals("fab_add_account", visibleEntries(open("isGuest")));
    }
}
