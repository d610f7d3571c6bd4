/*
 * Tests the change-password screen in two ways: a change opened directly after sign-in, and a
 * forced change that the home screen starts for result. The submit helper fills both fields and
 * clicks update, and the error helper reads a field layout's error. The stub server's recorded
 * calls and stored users confirm what reached it. In the forced case the result is handed back to
 * the home screen by hand with receiveResult, and the test then waits for the chat list to appear.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.pakguardresident.R;
import com.synomex.fragments.ChatListFragment;
import com.synomex.preferences.SessionManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void changeChecksFieldsAndNetworkThenSendsAndFinishes() throws Exception {
        TestSupport.signIn("u-100", "Resident#2024");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        // "Gate#12" has seven characters and is refused as too short; both fields match, so only
        // the length rule can fire.
        submit(activity, "Gate#12", "Gate#12");
        assertEquals(activity.getString(R.string.error_password_length_minimum_character),
                error(activity, R.id.passwordLayout));
        // The value is long enough but the two fields differ in the last digit, so the error is on
        // the confirm field's layout.
        submit(activity, "Harbour#2025", "Harbour#2026");
        assertEquals(activity.getString(R.string.error_confirm_password_is_incorrect),
                error(activity, R.id.confirmPasswordLayout));

        // The active network is saved before it is cleared so that it can be restored. With no
        // network, a valid pair gets a toast and no request.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(activity, "Harbour#2025", "Harbour#2025");
        assertEquals(activity.getString(R.string.network_connection_not_available), ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);

        // The fields still hold the valid pair from the offline attempt, so a click alone retries
        // it.
        activity.findViewById(R.id.button_update_password).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.success_password_changed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // A count of exactly one shows the offline attempt sent nothing; the first stored user's
        // password now holds the new value.
        assertEquals(1, Collections.frequency(server.stub.calls, "/user/changePassword"));
        assertEquals("Harbour#2025", server.stub.data.getJSONArray("users").getJSONObject(0).getString("password"));
    }

    @Test
    public void firstLoginChangeCannotBeLeftAndOpensHomeOnSuccess() throws Exception {
        // Setting up the home screen for u-102 starts the change screen for result at once, which
        // the class name check confirms.
        TestSupport.signIn("u-102", "Welcome123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = Shadows.shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();

        // In this mode cancel is hidden and Back does not finish, so the screen can only be left
        // by changing the password.
        assertEquals(View.GONE, activity.findViewById(R.id.button_cancel).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        submit(activity, "Sunrise#77", "Sunrise#77");
        TestSupport.waitFor(activity::isFinishing);
        assertFalse(new SessionManager(activity).isPasswordChangeRequired());
        // Signing in again through the stub shows that the server cleared the flag, not only the
        // local session.
        JSONObject again = TestSupport.post("user/signin", new JSONObject().put("userId", "u-102").put("password", "Sunrise#77"));
        assertFalse(again.getJSONObject("user").getBoolean("passwordChangeRequired"));

        Shadows.shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag(ChatListFragment.TAG) != null);
    }

    /**
     * Sets both fields and clicks update without waiting; callers wait for any asynchronous
     * outcome themselves.
     */
    private static void submit(ChangePasswordActivity activity, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(confirm);
        activity.findViewById(R.id.button_update_password).performClick();
    }

    /**
     * String.valueOf turns a missing error into "null" instead of throwing, so assertEquals fails
     * with a readable message.
     */
    private static String error(Activity activity, int layoutId) {
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }
}
