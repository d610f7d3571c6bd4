/*
 * Tests the send-to screen. A message passed in the intent is sent once to each chosen person and
 * group, and the screen then opens the home and finishes. The stub holds seven messages before the
 * send, so the three new ones sit at indices 7 to 9.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.pakguardresident.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SendToCompActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    @Test
    public void sendsOneMessageToEachSelectedPersonAndGroupAndTheHomeShowsThem() throws Exception {
        // The home is opened first and kept, so the test can later check that it picks up the new
        // chat without being reopened.
        ListView chats = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.list);
        assertEquals(2, chats.getAdapter().getCount());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendToCompActivity.class)
                .putExtra("extra_type", 1).putExtra("extra_messageContent", "Lift maintenance at 3 pm.");
        SendToCompActivity activity = Screens.open(SendToCompActivity.class, intent);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 1 lists people and page 2 lists groups. The looper is idled after each switch so
        // that page's list is laid out.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The people page is read as a pager child by index. The groups page is instead fetched
        // from the adapter, which returns its PeopleFragment.
        RecyclerView people = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView);
        Screens.row(people, "Bilal Ahmed").performClick();
        Screens.row(people, "Omar Farooq").performClick();
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView groups = ((SendToCompActivity.PeopleFragment) pager.getAdapter().instantiateItem(pager, 2)).recyclerView;
        Screens.row(groups, "Block A Residents").performClick();
        activity.findViewById(R.id.btnSend).performClick();

        JSONArray messages = server.stub.data.getJSONArray("messages");
        // The sends finish after the click returns, so the test waits until the server holds three
        // new entries.
        TestSupport.waitFor(() -> messages.length() == 10);
        Set<String> targets = new HashSet<>();
        for (int i = 7; i < 10; i++) {
            JSONObject message = messages.getJSONObject(i);
            assertEquals("u-100", message.getString("sender"));
            assertEquals("Lift maintenance at 3 pm.", message.getString("content"));
            targets.add(message.getString("target"));
        }
        // The targets are compared as a set, so the order of the three sends does not matter.
        assertEquals(new HashSet<>(Arrays.asList("u-101", "u-103", "g-1")), targets);
        Screens.next(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        // The home that was open re-reads its chats once the sync lands: Omar's is new.
        TestSupport.waitFor(() -> chats.getAdapter().getCount() == 3);
    }
}
