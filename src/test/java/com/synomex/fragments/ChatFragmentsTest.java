/*
 * Robolectric tests that open CommonActivity with a numeric fragment ID and check what each screen
 * shows. They cover own and public group lists (4, 5), the new-message people picker (9), simple
 * lists (6, 7, 8, 13, 14), For You (12), an unknown ID (15), and the call history page hosted by
 * MainActivity. setUp edits the stub data so that Ayesha blocks u-103 before u-100 signs in, and
 * every screen sees that block. open waits until the container fragment has a view. The fragment,
 * menu and userId helpers read the container fragment, the toolbar menu and the UserDetails extra
 * of a started intent.
 */
package com.synomex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.CommonActivity;
import com.synomex.MainActivity;
import com.synomex.RecentMentionsCompatActivity;
import com.synomex.Screens;
import com.synomex.TestSupport;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapters.PeopleAdapter;
import com.synomex.core.UserDetails;
import com.synomex.core.UserSession;
import com.synomex.database.DatabaseContract.Users;
import com.synomex.preferences.SessionManager;
import com.synomex.utils.AppUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentsTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() throws Exception {
        // Ayesha has blocked Omar.
        server.stub.data.getJSONArray("users").getJSONObject(0).put("blocked", new JSONArray().put("u-103"));
        // Signing in after the data edit is what lets the session pick up the blocked list.
        TestSupport.signIn("u-100", "Resident#2024");
    }

    private CommonActivity open(int id, Bundle args) throws InterruptedException {
        // Starts the screen with both the fragment ID and the extra arguments.
        CommonActivity screen = Screens.open(CommonActivity.class, Screens.startedBy(a -> CommonActivity.startWithArgs(a, id, args)));
        // The fragment and its view can appear after the activity starts, so this polls until both
        // exist.
        TestSupport.waitFor(() -> fragment(screen) != null && fragment(screen).getView() != null);
        return screen;
    }

    private static Fragment fragment(CommonActivity screen) {
        return screen.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Menu menu(CommonActivity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private static String userId(Intent intent) {
        // For a group chat this field holds the group ID, as the "g-1" asserts below show.
        return ((UserDetails) intent.getParcelableExtra("extra_user_details")).userId;
    }

    @Test
    public void groupListsSearchOpenAndCreateByPermission() throws Exception {
        // ID 4 lists the user's own groups. u-100 has none, so the empty text fills in and the
        // list stays at 0 rows. The create item shows while broadcasts are allowed.
        CommonActivity mine = open(4, new Bundle());
        ListView myGroups = mine.findViewById(R.id.listView);
        assertEquals("Groups", mine.toolbar.getTitle());
        TestSupport.waitFor(() -> ((TextView) mine.findViewById(R.id.txtEmpty)).getText().length() > 0);
        assertEquals(0, myGroups.getAdapter().getCount());
        assertTrue(menu(mine).findItem(R.id.menu_create).isVisible());

        // With canCreateBroadcast turned off and a new sign-in to reload the config, the public
        // list (ID 5) hides the create item.
        server.stub.data.getJSONObject("organization").getJSONObject("config").put("canCreateBroadcast", false);
        TestSupport.signIn("u-100", "Resident#2024");
        CommonActivity open = open(5, new Bundle());
        ListView publicGroups = open.findViewById(R.id.listView);
        TestSupport.waitFor(() -> publicGroups.getAdapter().getCount() == 1);
        assertFalse(menu(open).findItem(R.id.menu_create).isVisible());
        // "night" matches no group. "block" finds the one public group, so the match ignores case.
        Screens.search(open, "night");
        TestSupport.waitFor(() -> publicGroups.getAdapter().getCount() == 0);
        Screens.search(open, "block");
        TestSupport.waitFor(() -> publicGroups.getAdapter().getCount() == 1);
        // A click opens a chat with g-1 and finishes the list screen.
        publicGroups.performItemClick(null, 0, 0);
        assertEquals("g-1", userId(Screens.next(open, UserCommunicationActivity.class)));
        assertTrue(open.isFinishing());
    }

    @Test
    public void newMessageGroupsPeopleByLetterAndOpensChatOrProfile() throws Exception {
        Bundle args = new Bundle();
        // This flag shows the new-group and new-broadcast rows above the people list.
        args.putBoolean("extra_is_group_with", true);
        CommonActivity screen = open(9, args);
        ListView people = screen.findViewById(R.id.peopleList);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) people.getAdapter();
        // Omar, whom Ayesha blocked, is hidden.
        assertEquals(Arrays.asList("A", "B", "S"),
                Arrays.asList(((PeopleAdapter) adapter.getWrappedAdapter()).getSections()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_group_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_broadcast_layout).getVisibility());
        // Typing a search hides the new-group row along with the non-matching people.
        Screens.search(screen, "bil");
        TestSupport.waitFor(() -> people.getAdapter().getCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.new_group_layout).getVisibility());
        Screens.search(screen, "");
        // Clearing the search brings back all 5 adapter rows. The adapter is a
        // HeaderViewListAdapter, so positions count its headers too.
        TestSupport.waitFor(() -> people.getAdapter().getCount() == 5);
        // By position, row 1 opens a profile, row 2 a chat with u-101 and row 3 a chat with g-1.
        people.performItemClick(null, 1, 0);
        Screens.next(screen, UserProfileActivity.class);
        people.performItemClick(null, 2, 0);
        assertEquals("u-101", userId(Screens.next(screen, UserCommunicationActivity.class)));
        people.performItemClick(null, 3, 0);
        assertEquals("g-1", userId(Screens.next(screen, UserCommunicationActivity.class)));

        // A user stored meanwhile shows once the app's load-user action is broadcast.
        screen.getContentResolver().insert(Users.CONTENT_URI, TestSupport.values("userId", "u-200", "name", "Zara Shah",
                "deletedDate", 0, "orgID", UserSession.getInstance().getOrgId()));
        // The action name is the package name plus ".ACTION_LOAD_USER". Receiving it reloads the
        // list, and the count goes from 5 to 6.
        screen.sendBroadcast(new Intent(screen.getPackageName() + ".ACTION_LOAD_USER"));
        TestSupport.waitFor(() -> people.getAdapter().getCount() == 6);

        // A public group gets no broadcast row, not even once a search is cleared.
        args.putBoolean("extra_is_public_group", true);
        CommonActivity publicGroup = open(9, args);
        // A search and then clearing it checks that restoring the rows does not bring the
        // broadcast row back.
        Screens.search(publicGroup, "bil");
        Screens.search(publicGroup, "");
        assertEquals(View.VISIBLE, publicGroup.findViewById(R.id.new_group_layout).getVisibility());
        assertEquals(View.GONE, publicGroup.findViewById(R.id.new_broadcast_layout).getVisibility());
    }

    private static Object firstRow(CommonActivity screen) {
        // Reads row 0 of the standard android.R.id.list ListView.
        return ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(0);
    }

    @Test
    public void simpleListsShowTheirRows() throws Exception {
        // For ID 6 the fragment's root view is the RecyclerView itself, with 4 items.
        RecyclerView everyone = (RecyclerView) fragment(open(6, new Bundle())).getView();
        assertEquals(4, everyone.getAdapter().getItemCount());
        // After a rotation the container must hold exactly one child, so the fragment is not added
        // a second time.
        CommonActivity rotated = Screens.rotated(CommonActivity.class, Screens.startedBy(a -> CommonActivity.start(a, 6)));
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.container)).getChildCount());
        // ID 7 lists Omar Farooq, the user whom setUp blocked.
        CommonActivity spam = open(7, new Bundle());
        assertEquals("Omar Farooq", firstRow(spam));
        // Creates an empty rules.pdf in the download folder so that the files list (ID 8) has a
        // row to show.
        assertTrue(new File(AppUtils.getDownloadDir(), "rules.pdf").createNewFile());
        CommonActivity files = open(8, new Bundle());
        assertEquals("Files", files.toolbar.getTitle());
        assertEquals("rules.pdf", firstRow(files));
        CommonActivity select = open(13, new Bundle());
        assertEquals("Select contacts", select.toolbar.getTitle());
        assertEquals(5, ((RecyclerView) select.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        Bundle extras = new Bundle();
        extras.putString("source", "menu");
        // ID 14 shows the fragment ID and then each extra as "key: value" rows.
        ListView rows = open(14, extras).findViewById(android.R.id.list);
        assertEquals(Arrays.asList("fragmentID: 14", "source: menu"),
                Arrays.asList(rows.getAdapter().getItem(0), rows.getAdapter().getItem(1)));
    }

    @Test
    public void forYouListsTheMessagesThatMentionTheUser() throws Exception {
        // ID 12 lists one entry, and clicking it opens the mentions screen with the one message
        // that names Ayesha.
        CommonActivity screen = open(12, new Bundle());
        ListView list = screen.findViewById(R.id.favouriteList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ListView mentions = Screens.opened(screen, RecentMentionsCompatActivity.class).findViewById(android.R.id.list);
        assertEquals(1, mentions.getAdapter().getCount());
        assertTrue(Screens.shows(mentions.getAdapter().getView(0, null, mentions), "@Ayesha Khan your guest is waiting at gate 1."));
    }

    @Test
    public void unknownIdStaysEmptyAndNoIdCloses() throws Exception {
        // ID 15 shows no fragment but keeps the screen open. An intent without the fragment ID
        // extra closes the screen instead.
        CommonActivity unknown = Screens.open(CommonActivity.class, Screens.startedBy(a -> CommonActivity.start(a, 15)));
        assertNull(fragment(unknown));
        assertFalse(unknown.isFinishing());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("other", 1);
        assertTrue(Robolectric.buildActivity(CommonActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void callHistoryLoadsLocalPageWithSessionKeysAndBridgeCalls() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Shadows.shadowOf(host).clickMenuItem(R.id.menu_call_history));
        // Runs the fragment transaction that the menu click posted.
        ShadowLooper.idleMainLooper();
        ShadowWebView web = Shadows.shadowOf((WebView) host.findViewById(R.id.webViewCallHistory));
        SessionManager session = new SessionManager(host);
        // The local asset page gets the session's authToken and authSecretKey as its tokenKey and
        // secretKey query values.
        assertEquals("file:///android_asset/callhistory_5b641c648597751469bdc640.html?queryMode=mylist&tokenKey="
                + session.getString("authToken") + "&secretKey=" + session.getString("authSecretKey"), web.getLastLoadedUrl());
        ((CallHistoryFragment.JsBridge) web.getJavascriptInterface("Android"))
                .callUserFromNative("{\"targetID\":\"u-101\",\"isVideo\":false}");
        Intent call = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("+923001110002", call.getData().getSchemeSpecificPart());
        // The page calls the bridge off the main thread; an unknown ID starts nothing.
        Thread page = new Thread(() -> ((CallHistoryFragment.JsBridge) web.getJavascriptInterface("Android"))
                .callUserFromNative("{\"targetID\":\"u-999\",\"isVideo\":true}"));
        // Starting and joining the thread lets the bridge call finish. Idling the main looper then
        // runs anything it posted before the check.
        page.start();
        page.join();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(host).getNextStartedActivity());

        // The local page reads no other file, and a link out of it opens outside, away from the bridge.
        WebView view = host.findViewById(R.id.webViewCallHistory);
        // Both file-URL access settings must be off, and mixed content is never allowed.
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs() || view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        String localPage = web.getLastLoadedUrl();
        // An https link leaves the WebView on the local page and is handed to an ACTION_VIEW
        // intent instead.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/calls");
        assertEquals(localPage, web.getLastLoadedUrl());
        Intent outside = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/calls", outside.getAction() + " " + outside.getDataString());
    }
}
