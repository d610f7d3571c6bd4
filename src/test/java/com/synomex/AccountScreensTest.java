/*
 * Robolectric tests of the account screens, run against a stub server whose base URL, recorded
 * call paths and posted data the tests check. Each test opens a screen through the Screens
 * helpers, acts on its views as a user would, and asserts what the screen shows, which activity it
 * starts next and what reached the server.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.pakguardresident.R;
import com.synomex.fragments.WebViewFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own stub server rule.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    /**
     * Starts CommonActivity with the given id from another activity, then opens the screen from
     * the intent that start produced.
     */
    private static CommonActivity common(int id) {
        return Screens.open(CommonActivity.class, Screens.startedBy(a -> CommonActivity.start(a, id)));
    }

    @Test
    public void addAccountGridSearchesAndOpensIntegrationPage() throws Exception {
        CommonActivity screen = common(10);
        GridView grid = screen.findViewById(R.id.integrationGrid);
        // Two integrations before the search; after searching "visit" only one remains. The count
        // is polled, since the filter may not apply at once.
        assertEquals(2, grid.getAdapter().getCount());
        Screens.search(screen, "visit");
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        View visitor = Screens.row(grid, "Visitor Pass");
        grid.performItemClick(visitor, grid.getPositionForView(visitor), 0);
        Intent pageIntent = Screens.next(screen, WebActivity.class);
        WebActivity page = Screens.open(WebActivity.class, pageIntent);
        assertEquals("Visitors", Screens.title(page));
        // The page loads the integration's path under the stub server's base URL.
        assertEquals(server.stub.baseUrl + "integrations/visitor",
                Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Turned while the page loads: the loading dialog shown is the new screen's.
        WebActivity turned = Screens.rotated(WebActivity.class, pageIntent);
        // The dialog's context wraps the activity, so its base context tells which screen showed
        // it.
        assertSame(turned, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** Long-presses Visitor Pass in the grid: the list of its commands. */
    private static RecyclerView commands(CommonActivity screen) {
        assertTrue(Screens.row(screen.findViewById(R.id.integrationGrid), "Visitor Pass").performLongClick());
        // Runs the posted main-thread work so the command list is in place before it is looked up.
        ShadowLooper.idleMainLooper();
        return screen.findViewById(R.id.ordering_integration_recycler_view);
    }

    @Test
    public void longPressListsIntegrationCommandsAndDoneKeepsTheTicked() {
        CommonActivity screen = common(11);
        RecyclerView list = commands(screen);
        // Ticking two of the three commands and pressing done keeps only those two: on reopening
        // the list has 2 rows and Log visitor is gone.
        assertEquals(3, list.getAdapter().getItemCount());
        Screens.click(Screens.row(list, "Call guard"));
        Screens.click(Screens.row(list, "Open gate"));
        assertTrue(Screens.press(screen, R.id.menu_done));
        list = commands(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(Screens.row(list, "Log visitor"));
        // Back from the command list returns to the grid.
        screen.onBackPressed();
        assertNotNull(screen.findViewById(R.id.integrationGrid));
    }

    @Test
    public void webViewFragmentLoadsItsUrlAndAsksOnSslError() {
        CommonActivity screen = common(11);
        WebViewFragment.newInstance(screen, server.stub.baseUrl + "help", true);
        ShadowLooper.idleMainLooper();
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(server.stub.baseUrl + "help", Shadows.shadowOf(web).getLastLoadedUrl());
        boolean[] proceeded = {false};
        // Feeds a fake SSL error to the page's client; the assertion shows proceed is reached by
        // pressing the positive button of the dialog this raises.
        Shadows.shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(proceeded[0]);
    }

    @Test
    public void inviteRejectsBadEmailAndSendsGoodOneToServer() throws Exception {
        SignupAppCompActivity screen = Screens.open(SignupAppCompActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignupAppCompActivity.class).putExtra("mode", 103));
        EditText email = screen.findViewById(R.id.etEmail);
        // An address like this keeps Next disabled; the Done key shows the email error and sends
        // nothing to /user/invite.
        email.setText("neighbour@greenpark");
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.error_msg_enter_correct_email_address), Screens.text(screen, R.id.tvEmailError));
        assertFalse(server.stub.calls.contains("/user/invite"));

        email.setText("Neighbour@GreenPark.pk");
        Screens.click(screen.findViewById(R.id.btnNext));
        TestSupport.waitFor(screen::isFinishing);
        // The valid address reaches the server lower-cased, as the only entry of the invites
        // array, and the screen is finishing by then.
        assertEquals("[\"neighbour@greenpark.pk\"]", server.stub.data.getJSONArray("invites").toString());
    }
}
