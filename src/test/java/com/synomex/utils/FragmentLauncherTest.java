package com.synomex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;

import com.synomex.TestSupport;
import com.synomex.ViewContactActivity;
import com.synomex.core.UserDetails;
import com.synomex.fragments.AllMediaFragment;
import com.synomex.fragments.ContactInfoFragment;
import com.synomex.fragments.ProfilePhotoFragment;
import com.synomex.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentLauncherTest {

    private static Fragment shown(ViewContactActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(com.stripe.android.R.id.container);
    }

    /** What the back key does in a screen of framework fragments (Robolectric's Activity.onBackPressed only finishes). */
    private static void back(ViewContactActivity activity) {
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
    }

    @Test
    public void launchReplacesAndAddFragmentAddsOverTheBackStack() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.signIn("u-100", "Resident#2024");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactActivity.class)
                    .putExtra("extra_user_details", UserDetails.fromUserId("u-101"));
            ViewContactActivity activity = Robolectric.buildActivity(ViewContactActivity.class, intent).setup().get();
            Fragment contact = shown(activity);
            assertTrue(contact instanceof ContactInfoFragment);
            assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

            Fragment photo = ProfilePhotoFragment.newInstance(activity, null, "u-101", "Bilal Ahmed", null, null, false, false, null);
            assertEquals(photo, shown(activity));
            assertTrue(contact.isAdded());
            assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
            back(activity);
            assertEquals(contact, shown(activity));
            assertFalse(photo.isAdded());

            Fragment media = AllMediaFragment.newInstance(activity);
            assertEquals(media, shown(activity));
            assertFalse(contact.isAdded());
            back(activity);
            assertEquals(contact, shown(activity));
            assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        } finally {
            server.stop();
        }
    }
}
