package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.pakguardresident.R;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {

    /** Opens the background screen, taps the file's thumbnail and presses Done. */
    private static ChatBackgroundSelectionActivity chooseBackground(String name) {
        ChatBackgroundSelectionActivity screen = Screens.open(ChatBackgroundSelectionActivity.class,
                Screens.startedBy(ChatBackgroundSelectionActivity::start));
        RecyclerView list = screen.findViewById(R.id.recyclerViewChatBg);
        assertEquals(2, list.getAdapter().getItemCount());
        int position = Arrays.asList(AppUtils.getChatBackgroundDir().list()).indexOf(name);
        Screens.click(list.getLayoutManager().findViewByPosition(position));
        assertTrue(Screens.press(screen, R.id.menu_send));
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void chatBackgroundListsFolderPreviewsAndSavesChoice() throws Exception {
        File folder = AppUtils.getChatBackgroundDir();
        Screens.picture(new File(folder, "1.png"), Color.WHITE);
        Screens.picture(new File(folder, "beach.png"), Color.BLUE);
        ChatBackgroundSelectionActivity screen = chooseBackground("beach.png");
        assertEquals(Color.BLUE | 0x0F0F0F, Screens.colour(screen.findViewById(R.id.previewChatBGImage)));
        assertEquals(new File(folder, "beach.png").getPath(), UserSession.getInstance().getChatBackground());
        chooseBackground("1.png");
        assertNull(UserSession.getInstance().getChatBackground());
    }

    @Test
    public void imageSliderPagesImagesWithCaptionsAndCloses() throws Exception {
        JSONArray images = new JSONArray();
        for (String name : new String[]{"gate", "lobby", "park"}) {
            Uri picture = Screens.picture(new File(AppUtils.getStoragePath(), name + ".png"), Color.RED);
            images.put(new JSONObject().put("url", picture.toString()).put("caption", "The " + name));
        }
        ImageSliderActivity screen = Screens.open(ImageSliderActivity.class,
                Screens.startedBy(a -> ImageSliderActivity.start(a, images, 1)));
        ViewPager pager = screen.findViewById(R.id.imageSlidingViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("The lobby", Screens.text(screen, R.id.headerTitle));
        pager.setCurrentItem(2);
        assertEquals("The park", Screens.text(screen, R.id.headerTitle));
        // Picasso hands over its decoded pictures in a batch 200 ms later.
        TestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null;
        });
        Screens.click(screen.findViewById(R.id.btn_close));
        assertTrue(screen.isFinishing());
    }

    /** Opens the upload preview for the picture, fills caption and comment, presses Send. */
    private static ShadowActivity send(Uri picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadFileActivity.class)
                .putExtra("extra_user_details", new UserDetails()).putExtra("imageUri", picture);
        UploadFileActivity screen = Screens.open(UploadFileActivity.class, intent);
        if (picture != null) {
            assertEquals(Color.RED | 0x0F0F0F, Screens.colour(screen.findViewById(R.id.previewImageView)));
        }
        ((EditText) screen.findViewById(R.id.captionEdittext)).setText("Gate pass");
        ((EditText) screen.findViewById(R.id.commentEditText)).setText("For Sunday");
        assertTrue(Screens.press(screen, R.id.action_send));
        assertTrue(screen.isFinishing());
        return Shadows.shadowOf(screen);
    }

    @Test
    public void uploadPreviewReturnsCaptionAndCommentOrCancels() throws Exception {
        Uri picture = Screens.picture(new File(AppUtils.getStoragePath(), "p.png"), Color.RED);
        ShadowActivity sent = send(picture);
        assertEquals(Activity.RESULT_OK, sent.getResultCode());
        assertEquals("Gate pass", sent.getResultIntent().getStringExtra("title"));
        assertEquals("For Sunday", sent.getResultIntent().getStringExtra("comment"));
        assertEquals(picture, sent.getResultIntent().getParcelableExtra("imageUri"));
        assertEquals(Activity.RESULT_CANCELED, send(null).getResultCode());
    }
}
