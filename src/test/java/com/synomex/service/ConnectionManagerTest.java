/*
 * Tests that blocking a contact while the server is unreachable fails with a toast, leaves the
 * contact unblocked and marks ConnectionManager disconnected. The next attempt only pings to
 * reconnect, and a third attempt performs the block. The Server rule signs in u-100, and
 * blockAfterAsking clicks Block and confirms the dialog.
 */
package com.synomex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.Button;

import com.pakguardresident.R;
import com.synomex.Screens;
import com.synomex.TestSupport;
import com.synomex.ViewContactActivity;
import com.synomex.core.UserDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server("u-100", "Resident#2024");

    @Test
    public void blockAfterUnreachableServerToastsAndReconnectsFirst() throws Exception {
        ViewContactActivity screen = Screens.contact("u-103");
        Button block = screen.findViewById(R.id.buttonBlock);

        // Binding to port 0 takes a free port. Closing the socket when the try block ends leaves
        // nothing listening there, so requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        blockAfterAsking(block);
        TestSupport.waitFor(() -> !ConnectionManager.getInstance().isConnected());
        // The block failed, so the screen and the database still show Omar unblocked.
        assertEquals(screen.getString(R.string.status_request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.block), block.getText().toString());
        assertFalse(UserDetails.fromUserId("u-103").hidden);

        AppConfig.serverUrl = server.stub.baseUrl;
        // Clearing the recorded calls makes the later list hold only this round's requests.
        server.stub.calls.clear();
        // While disconnected, the click shows the connection error and sends only /user/ping, not
        // a block.
        blockAfterAsking(block);
        assertEquals(screen.getString(R.string.error_msg_server_connection_error), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(ConnectionManager.getInstance()::isConnected);
        assertEquals(Arrays.asList("/user/ping"), server.stub.calls);

        // Once reconnected, the same click reaches /user/block and the button turns to Unblock.
        blockAfterAsking(block);
        TestSupport.waitFor(() -> server.stub.calls.contains("/user/block"));
        assertEquals(screen.getString(R.string.unblock), block.getText().toString());
    }

    private static void blockAfterAsking(Button block) {
        block.performClick();
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
