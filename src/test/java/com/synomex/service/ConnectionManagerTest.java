package com.synomex.service;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.pakguardresident.R;
import com.synomex.TestSupport;
import com.synomex.ViewContactActivity;
import com.synomex.core.UserDetails;
import com.synomex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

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
    public void blockAfterUnreachableServerToastsAndReconnectsFirst() throws Exception {
        TestSupport.signIn("u-100", "Resident#2024");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactActivity.class)
                .putExtra("extra_user_details", UserDetails.fromUserId("u-103"));
        ViewContactActivity screen = Robolectric.buildActivity(ViewContactActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Button block = screen.findViewById(R.id.buttonBlock);

        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        block.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !ConnectionManager.getInstance().isConnected());

        AppConfig.serverUrl = server.baseUrl;
        server.calls.clear();
        block.performClick();
        assertEquals(screen.getString(R.string.error_msg_server_connection_error), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(ConnectionManager.getInstance()::isConnected);
        assertEquals(Arrays.asList("/user/ping"), server.calls);

        block.performClick();
        TestSupport.waitFor(() -> server.calls.contains("/user/block"));
        assertEquals(screen.getString(R.string.block), block.getText().toString());
    }
}
