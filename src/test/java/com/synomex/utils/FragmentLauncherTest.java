/*
 * Tests how fragment factories place fragments in ViewContactActivity. The contact screen starts
 * on ContactInfoFragment with an empty back stack. ProfilePhotoFragment.newInstance adds over it
 * and pushes one back-stack entry. AllMediaFragment.newInstance replaces it, also on the back
 * stack, and popping the stack restores the contact fragment each time. shown and back are the
 * helpers that observe and undo these transactions.
 */
package com.synomex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.synomex.Screens;
import com.synomex.TestSupport;
import com.synomex.ViewContactActivity;
import com.synomex.fragments.AllMediaFragment;
import com.synomex.fragments.ContactInfoFragment;
import com.synomex.fragments.ProfilePhotoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentLauncherTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    private static Fragment shown(ViewContactActivity activity) {
        // Running the main looper first commits pending transactions before the container is read.
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentById(com.pakguardresident.R.id.container);
    }

    /** What the back key does in a screen of framework fragments (Robolectric's Activity.onBackPressed only finishes). */
    private static void back(ViewContactActivity activity) {
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
    }

    @Test
    public void launchReplacesAndAddFragmentAddsOverTheBackStack() {
        ViewContactActivity activity = Screens.contact("u-101");
        Fragment contact = shown(activity);
        assertTrue(contact instanceof ContactInfoFragment);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        // newInstance shows the fragment itself, since the test commits nothing.
        Fragment photo = ProfilePhotoFragment.newInstance(activity, null, "u-101", "Bilal Ahmed", null, null, false, false, null);
        assertEquals(photo, shown(activity));
        // The contact fragment stays added because the photo was added over it, not in its place.
        assertTrue(contact.isAdded());
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        back(activity);
        assertEquals(contact, shown(activity));
        assertFalse(photo.isAdded());

        Fragment media = AllMediaFragment.newInstance(activity);
        assertEquals(media, shown(activity));
        // This time the contact fragment was removed, so media replaced it, yet one back press
        // still restores it and empties the stack.
        assertFalse(contact.isAdded());
        back(activity);
        assertEquals(contact, shown(activity));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }
}
