package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SendToCompActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsOneMessageToEachSelectedPersonAndOpensHome() throws Exception {
        TestSupport.signIn("u-100", "Resident#2024");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendToCompActivity.class)
                .putExtra("extra_type", 1).putExtra("extra_messageContent", "Lift maintenance at 3 pm.");
        SendToCompActivity activity = Robolectric.buildActivity(SendToCompActivity.class, intent).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        RecyclerView people = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView);
        for (int i = 0; i < people.getChildCount(); i++) {
            View row = people.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.profile_name_text_view)).getText().toString();
            if (name.equals("Bilal Ahmed") || name.equals("Omar Farooq")) row.performClick();
        }
        activity.findViewById(R.id.btnSend).performClick();

        JSONArray messages = server.data.getJSONArray("messages");
        TestSupport.waitFor(() -> messages.length() == 6);
        Set<String> targets = new HashSet<>();
        for (int i = 4; i < 6; i++) {
            JSONObject message = messages.getJSONObject(i);
            assertEquals("u-100", message.getString("sender"));
            assertEquals("Lift maintenance at 3 pm.", message.getString("content"));
            targets.add(message.getString("target"));
        }
        assertEquals(new HashSet<>(Arrays.asList("u-101", "u-103")), targets);
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
