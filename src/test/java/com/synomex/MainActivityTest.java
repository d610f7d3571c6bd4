/*
 * Tests the home screen. Without a session it hands over to sign-in and finishes. With a synced
 * session it lists the recent chats from the database and routes a place picked on the map screen
 * to the tracking screen.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pakguardresident.R;
import com.synomex.core.MapData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void withoutSessionOpensSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.next(activity, AuthenticationActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeListsRecentChatsFromDatabase() throws Exception {
        TestSupport.signIn("u-100", "Resident#2024");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter fills only after the database load runs, so the test waits for a count above
        // zero before checking it.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // Ayesha's chats: with Bilal, and her group Block A Residents.
        assertEquals(2, list.getAdapter().getCount());

        assertTrue(Shadows.shadowOf(activity).clickMenuItem(R.id.menu_navigate));
        // The navigate item starts the map screen for a result. Answering it with a MapData makes
        // the home start the tracking screen with that same place.
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewMapActivity.class.getName(), pick.getComponent().getClassName());
        Intent picked = new Intent().putExtra("mapData", new MapData(0, 24.86, 67.0, "here"));
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent tracking = Screens.next(activity, TrackingActivity.class);
        assertEquals(24.86, tracking.<MapData>getParcelableExtra("mapData").getLatitude(), 0);
    }
}
