/*
 * Tests the password strength label on the change-password screen and email validation on the
 * signup screen, through real activities.
 */
package com.synomex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.ChangePasswordActivity;
import com.synomex.SignupAppCompActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void passwordStrengthNeedsUpperLowerDigitAndSymbol() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.etPassword);
        TextView strength = activity.findViewById(R.id.tv_password_strength);
        // A 7-character password is too short. Having upper case, lower case, a digit and a symbol
        // gives Strong. Missing any one of them gives Good, e.g. "Welcome123" has no symbol.
        String[][] cases = {{"Ab1#xyz", "Too short"}, {"Resident#2024", "Strong"}, {"Welcome123", "Good"},
                {"resident#2024", "Good"}, {"RESIDENT#2024", "Good"}, {"Resident#abc", "Good"}};
        for (String[] c : cases) {
            password.setText(c[0]);
            // The password is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], strength.getText().toString());
        }
    }

    @Test
    public void signupEmailIsRequiredAndTrimmed() {
        SignupAppCompActivity activity = Robolectric.buildActivity(SignupAppCompActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.etEmail);
        // A blank email after Done shows the required error and disables Next. A padded valid
        // address enables Next, so the input is trimmed.
        email.setText("  ");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Email address is required", ((TextView) activity.findViewById(R.id.tvEmailError)).getText().toString());
        assertFalse(activity.findViewById(R.id.btnNext).isEnabled());
        email.setText(" Ayesha.Khan@greenpark.pk ");
        assertTrue(activity.findViewById(R.id.btnNext).isEnabled());
    }
}
