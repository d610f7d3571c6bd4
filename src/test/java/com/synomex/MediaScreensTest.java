/*
 * Tests the chat background screen, which lists the pictures in the app's chat background folder
 * and saves the chosen picture's path in the user session. No stub server is started here.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.pakguardresident.R;
import com.synomex.core.UserSession;
import com.synomex.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {

    /** Opens the background screen, taps the file's thumbnail and presses Done. */
    private static ChatBackgroundSelectionActivity chooseBackground(String name) {
        ChatBackgroundSelectionActivity screen = Screens.open(ChatBackgroundSelectionActivity.class,
                Screens.startedBy(ChatBackgroundSelectionActivity::start));
        RecyclerView list = screen.findViewById(R.id.recyclerViewChatBg);
        // There are two items, one for each picture the test wrote into the folder.
        assertEquals(2, list.getAdapter().getItemCount());
        // The row position is the file's index in the folder listing, so this relies on the screen
        // listing files in the same order as File.list.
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
        // chooseBackground opens a fresh screen for each choice.
        ChatBackgroundSelectionActivity screen = chooseBackground("beach.png");
        assertEquals(Color.BLUE | 0x0F0F0F, Screens.colour(screen.findViewById(R.id.previewChatBGImage)));
        assertEquals(new File(folder, "beach.png").getPath(), UserSession.getInstance().getChatBackground());
        chooseBackground("1.png");
        // Choosing 1.png stores no background, so the session returns null rather than that file's
        // path.
        assertNull(UserSession.getInstance().getChatBackground());
    }
}
