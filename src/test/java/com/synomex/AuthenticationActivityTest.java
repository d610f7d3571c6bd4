/*
 * Drives the sign-in screen under Robolectric against a stubbed server held by a JUnit rule. One
 * ordered test covers the empty-field checks, a refused sign-in and an accepted one, and each step
 * builds on the field contents left by the step before. After success it checks the stored
 * session, the stored contact name and the next screen.
 */
package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.core.ContactStore;
import com.synomex.preferences.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void signInRefusesEmptyFieldsShowsServerErrorThenOpensHome() throws Exception {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        EditText userId = activity.findViewById(R.id.sign_in_user_id);
        EditText password = activity.findViewById(R.id.sign_in_password);
        TextView error = activity.findViewById(R.id.sign_in_error);
        Button signIn = activity.findViewById(R.id.button_sign_in);

        // The password error is asserted only after the user ID is filled in, so this first click
        // checks the user ID error on its own.
        signIn.performClick();
        assertEquals(activity.getString(R.string.error_enter_user_id), userId.getError().toString());
        userId.setText("bilal@greenpark.pk");
        signIn.performClick();
        assertEquals(activity.getString(R.string.error_enter_password), password.getError().toString());

        // This password differs from the accepted one only in letter case, and the stub refuses
        // it.
        password.setText("guard$post9");
        signIn.performClick();
        // The sign-in reply arrives asynchronously, so the test waits for error text before
        // reading it.
        TestSupport.waitFor(() -> error.length() > 0);
        assertEquals("Wrong user ID or password.", error.getText().toString());
        // A refused sign-in keeps the screen open and starts nothing, and the stub recorded
        // exactly one request, to the sign-in path.
        assertFalse(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("/user/signin"), server.stub.calls);

        password.setText("Guard$Post9");
        signIn.performClick();
        // Success shows as the activity finishing; by then the session holds u-101, contact g-2
        // has a stored name, and MainActivity comes next.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("u-101", new SessionManager(activity).getUserId());
        assertEquals("Night Patrol", ContactStore.getName(activity, "g-2"));
        Screens.next(activity, MainActivity.class);
    }
}
