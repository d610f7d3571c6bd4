package com.synomex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.core.UserDetails;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

/** Starts screens as their callers do, presses their controls, reads what they show. */
public final class Screens {

    /** The intent a caller's start call starts. */
    public static Intent startedBy(Consumer<Activity> start) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        start.accept(caller);
        return Shadows.shadowOf(caller).getNextStartedActivity();
    }

    /** The next intent the screen started, checked to open the class. */
    public static Intent next(Activity from, Class<?> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the screen and recreates it, as a rotation does; the new one. */
    public static <T extends Activity> T rotated(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Opens the screen that the caller started next. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        return open(screen, next(from, screen));
    }

    /** The contact info of a user of the database, as the conversation opens it. */
    public static ViewContactActivity contact(String userId) {
        return open(ViewContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewContactActivity.class)
                .putExtra("extra_user_details", UserDetails.fromUserId(userId)));
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the toolbar's menu item; false when the menu does not show it. */
    public static boolean press(Activity activity, int itemId) {
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        boolean shown = menu.findItem(itemId) != null && menu.findItem(itemId).isVisible();
        if (shown) {
            menu.performIdentifierAction(itemId, 0);
            ShadowLooper.idleMainLooper();
        }
        return shown;
    }

    /** Types the query into the toolbar's search. */
    public static void search(Activity activity, String query) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /** The toolbar's title, "" when it has none. */
    public static String title(Activity activity) {
        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        return title == null ? "" : title.toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The direct child of the list (a row) that shows the text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A small picture file of one colour. */
    public static Uri picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The colour in the middle of the shown picture, give or take 15 a channel. */
    public static int colour(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0x0F0F0F;
    }

    /** Answers the image picker: the gallery, a new picture of the colour. */
    public static void pickPicture(Activity screen, int color) throws Exception {
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picture(new File(screen.getCacheDir(), "picked.png"), color)));
        ShadowLooper.idleMainLooper();
    }
}
