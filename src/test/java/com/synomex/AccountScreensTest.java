package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.pakguardresident.R;
import com.synomex.core.Command;
import com.synomex.dao.CommandStore;
import com.synomex.fragments.OrderingIntegrationFragment;
import com.synomex.fragments.WebViewFragment;
import com.synomex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn("u-100", "Resident#2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static CommonActivity common(int id) {
        return Screens.open(CommonActivity.class, Screens.startedBy(a -> CommonActivity.start(a, id)));
    }

    @Test
    public void addAccountGridSearchesAndOpensIntegrationPage() throws Exception {
        CommonActivity screen = common(10);
        GridView grid = screen.findViewById(R.id.integrationGrid);
        assertEquals(2, grid.getAdapter().getCount());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("visit", false);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        View visitor = Screens.row(grid, "Visitor Pass");
        grid.performItemClick(visitor, grid.getPositionForView(visitor), 0);
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();

        WebActivity page = Screens.open(WebActivity.class, intent);
        assertEquals("Visitors", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(server.baseUrl + "integrations/visitor",
                Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void orderingListsCommandsAndDoneSavesTheChosen() {
        ArrayList<Command> commands = new ArrayList<>();
        for (String title : new String[]{"Call guard", "Log visitor", "Open gate"}) {
            commands.add(new Command("int-visitor", title, title, commands.size()));
        }
        CommandStore.saveCommands(commands, true);
        CommonActivity screen = common(11);
        Bundle args = new Bundle();
        args.putString("integrationId", "int-visitor");
        OrderingIntegrationFragment.newInstance(screen, args, true);
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.ordering_integration_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        Screens.click(Screens.row(list, "Call guard"));
        assertTrue(Screens.press(screen, R.id.menu_done));
        assertEquals("Call guard", CommandStore.getCommands(screen, "int-visitor", true).get(2).getTitle());
        assertNotNull(screen.findViewById(R.id.integrationGrid));
    }

    @Test
    public void webViewFragmentLoadsItsUrlAndAsksOnSslError() {
        CommonActivity screen = common(11);
        WebViewFragment.newInstance(screen, server.baseUrl + "help", true);
        ShadowLooper.idleMainLooper();
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(server.baseUrl + "help", Shadows.shadowOf(web).getLastLoadedUrl());
        boolean[] proceeded = {false};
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
        email.setText("neighbour@greenpark");
        assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.error_msg_enter_correct_email_address), Screens.text(screen, R.id.tvEmailError));
        assertFalse(server.calls.contains("/user/invite"));

        email.setText("Neighbour@GreenPark.pk");
        Screens.click(screen.findViewById(R.id.btnNext));
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("[\"neighbour@greenpark.pk\"]", server.data.getJSONArray("invites").toString());
    }
}
