/*
 * Robolectric tests for the contact info screen and the profile photo screens, each run against a
 * fresh stub server that the rule signs in as u-100. A test opens a screen as its caller would
 * through Screens, acts on it, then uses TestSupport.waitFor until the stub's live JSON data or
 * the screen shows the result, because results arrive only after the main looper runs. The stub's
 * data objects are read in place, so the checks see the app's changes as they land.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.pakguardresident.R;
import com.synomex.core.ContactStore;
import com.synomex.core.UserDetails;
import com.synomex.database.DatabaseContract.Users;
import com.synomex.fragments.ProfilePhotoFragment;
import com.synomex.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * NATIVE graphics mode lets the views draw real bitmaps, which the photo checks read pixel colours
 * from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactScreensTest {

    /**
     * Gives each test a fresh stub server, signed in as u-100 and synced before the test starts,
     * and stops it afterwards.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    /** Ayesha's list (favorites or blocked) on the server. */
    private String ayeshas(String list) {
        // Reads the named list from the first user record in the stub's live data, which these
        // tests treat as the signed-in user's own favorites and blocked lists. It returns the JSON
        // text, such as [] or ["u-101"], so the tests compare strings.
        return server.stub.data.optJSONArray("users").optJSONObject(0).optJSONArray(list).toString();
    }

    @Test
    public void contactInfoShowsTheUserAndBlocksAfterAsking() throws Exception {
        ViewContactActivity screen = Screens.contact("u-101");
        // The status and the tag chip appear only once the user's data is loaded, so the test
        // waits for both rather than reading them at once.
        TestSupport.waitFor(() -> Screens.text(screen, R.id.status_textview).equals("On duty, gate 1")
                && Screens.shows(screen.findViewById(R.id.userFieldTagLayout), "Gate 1"));
        assertEquals("Bilal Ahmed", Screens.text(screen, R.id.profile_name_textview));
        assertEquals("+923001110002", Screens.text(screen, R.id.phone_number_text_view));
        // A change to the stored user shows while the screen is open.
        screen.getContentResolver().update(Users.CONTENT_URI, TestSupport.values("status", "Off duty"), "userId =?", new String[]{"u-101"});
        // The screen is expected to follow the users table while it is open, and the wait fails
        // after ten seconds if the new status never shows.
        TestSupport.waitFor(() -> Screens.text(screen, R.id.status_textview).equals("Off duty"));

        // Blocking asks for confirmation first, so the next line checks that nothing has reached
        // the server before the dialog is answered.
        Screens.click(screen.findViewById(R.id.buttonBlock));
        assertEquals("[]", ayeshas("blocked"));
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The server list changes only after the positive button is pressed, and the button's
        // label then switches to unblock.
        TestSupport.waitFor(() -> ayeshas("blocked").equals("[\"u-101\"]"));
        assertEquals(screen.getString(R.string.unblock), Screens.text(screen, R.id.buttonBlock));
    }

    @Test
    public void contactFavouriteTogglesOnTheServer() throws Exception {
        ViewContactActivity screen = Screens.contact("u-101");
        // u-101 starts as a favorite, so the first press removes it from both the server list and
        // the local ContactStore, and the second press adds it back. press returns false when the
        // item is hidden, which would fail the assertion.
        assertTrue(Screens.press(screen, R.id.action_favorite));
        TestSupport.waitFor(() -> ayeshas("favorites").equals("[]") && !ContactStore.isFavorite(screen, "u-101"));
        Screens.press(screen, R.id.action_favorite);
        TestSupport.waitFor(() -> ayeshas("favorites").equals("[\"u-101\"]"));
    }

    @Test
    public void contactOpensConversationAndAllMedia() throws Exception {
        ViewContactActivity screen = Screens.contact("u-103");
        // All media shows in the same activity, since its grid view is found on this screen, so a
        // fresh contact screen is opened below for the message button.
        Screens.click(screen.findViewById(R.id.all_media_layout));
        assertNotNull(screen.findViewById(R.id.media_grid_view));

        screen = Screens.contact("u-103");
        Screens.click(screen.findViewById(R.id.buttonMessage));
        Intent chat = Screens.next(screen, UserCommunicationActivity.class);
        // The chat screen receives the contact as UserDetails under the same extra key the contact
        // screen was opened with.
        assertEquals("u-103", ((UserDetails) chat.getParcelableExtra("extra_user_details")).userId);
    }

    @Test
    public void contactPhotoDownloadsFromServerAndShares() throws Exception {
        // Writes a 40x30 all-blue PNG to the app's storage path and uploads it as u-101's media
        // through a separate client, which leaves the app's own session alone.
        File picture = new File(AppUtils.getStoragePath(), "bilal.png");
        Screens.picture(picture, Color.BLUE);
        JSONObject bilal = TestSupport.post("user/signin", new JSONObject().put("userId", "u-101").put("password", "Guard$Post9"));
        TestSupport.post("media/upload", new JSONObject().put("authToken", bilal.getJSONObject("user").getString("authToken"))
                .put("mediaData", Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath()))));
        // Signing in again reruns the sync, so the app's database picks up u-101's new photo
        // before the contact screen opens.
        TestSupport.signIn("u-100", "Resident#2024");
        ViewContactActivity screen = Screens.contact("u-101");
        Screens.click(screen.findViewById(R.id.profile_pic_img_view));
        ImageView photo = screen.findViewById(R.id.full_user_profile_image_view);
        // Waits for full opacity, which the test takes as the loaded photo being shown.
        TestSupport.waitFor(() -> photo.getAlpha() == 1f);
        // colour ORs 0x0F0F0F into the centre pixel. Blue 0xFF0000FF therefore compares as
        // 0xFF0F0FFF, and small drift in the low four bits of each channel still matches.
        assertEquals(Color.BLUE | 0x0F0F0F, Screens.colour(photo));

        assertTrue(Screens.press(screen, R.id.action_share));
        // Sharing goes through a chooser that wraps the real send intent, and that intent's stream
        // extra must hold the photo.
        Intent share = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertNotNull(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Edit, pick a picture: the crop is uploaded for the owner and shown. */
    private void changePhoto(Activity screen, int color, JSONObject owner) throws Exception {
        // Pressing edit opens the picker dialog, which pickPicture answers with the gallery item
        // and a fresh one-colour picture.
        assertTrue(Screens.press(screen, R.id.action_edit));
        Screens.pickPicture(screen, color);
        // owner is the live JSON object in the stub's data, so profileKey appears on it once the
        // server has stored the crop.
        TestSupport.waitFor(() -> owner.has("profileKey"));
        ImageView photo = screen.findViewById(R.id.full_user_profile_image_view);
        TestSupport.waitFor(() -> photo.getAlpha() == 1f);
        assertEquals(color | 0x0F0F0F, Screens.colour(photo));
    }

    @Test
    public void ownAndGroupPhotoChangeCropsUploadsAndShowsIt() throws Exception {
        ViewContactActivity host = Screens.contact("u-101");
        // The steps that follow press edit on host, so this call must put the photo screen for
        // group g-1 into host.
        ProfilePhotoFragment.newInstance(host, null, "g-1", "Block A Residents", null, null, true, false, null);
        // The first group in the stub data is g-1, and that record is the one that gets the
        // profileKey.
        changePhoto(host, Color.RED, server.stub.data.getJSONArray("groups").getJSONObject(0));
        // The second round uses the signed-in user's own profile screen, started with a null
        // argument, and checks users[0] of the stub data.
        changePhoto(Screens.open(UserProfileActivity.class, Screens.startedBy(a -> UserProfileActivity.start(a, null))),
                Color.GREEN, server.stub.data.getJSONArray("users").getJSONObject(0));
    }
}
