/*
 * Lets the user set a new password, either as a normal change or as the forced change after a
 * first login, which is read from the launching intent. Typing in the first field updates a
 * strength bar and strengthLevel through updateStrength. submitPassword checks the fields with
 * validateInputs, then the network, then sends one of two requests whose reply comes back to
 * onResult. In first-login mode Cancel is hidden, Up and Back are disabled, and the
 * required-change flag stays set in SessionManager until a successful reply clears it.
 */
package com.synomex;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synomex.listeners.ContactCallback;
import com.synomex.models.ActionItem;
import com.synomex.core.UserSession;
import com.synomex.preferences.SessionManager;
import com.synomex.requests.FirstLoginPasswordRequest;
import com.synomex.tasks.ContactActionResult;
import com.synomex.requests.ChangePasswordRequest;
import com.synomex.utils.AppUtils;
import com.synomex.utils.Logger;
import com.synomex.utils.ThemeUtils;
import com.pakguardresident.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, ContactCallback {
    public static String TAG = "ChangePasswordActivity";

    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmPasswordLayout;

    private Button btnChangePasswrod, btnCancel;
    /**
     * Last level computed by updateStrength: 1 too short, 2 good, 3 strong. It starts at 1, which
     * validateInputs treats as too short until the password watcher has updated it.
     */
    int strengthLevel = 1;

    private SeekBar s_strength;
    private TextView tv_strength;
    /**
     * False unless the launching intent carries firstLogin set to true.
     */
    private boolean firstLogin;


    private void readIntent() {
        Bundle extra=getIntent().getExtras();
        if(extra!=null)
        {
            // getBoolean returns false when the key is absent, so extras without it mean a normal
            // change.
            firstLogin=extra.getBoolean("firstLogin");
        }
    }

    /**
     * Needs bindViews first (the buttons and sessionManager) and readIntent first (firstLogin). The
     * required-change flag set here is cleared only in onResult on success.
     */
    private void applyFirstLoginUi() {
        if(firstLogin){
            btnCancel.setVisibility(View.GONE);
            btnChangePasswrod.setText(getResources().getString(R.string.title_change_password));
            btnChangePasswrod.setAllCaps(false);
            sessionManager.setPasswordChangeRequired(true);
        }

    }

    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Up is hidden in first-login mode; onBackPressed blocks Back the same way, so neither
        // closes the forced change.
        actionBar.setDisplayHomeAsUpEnabled(!firstLogin);
        applyToolbarStyle(toolbar);
        actionBar.setTitle(getResources().getString(R.string.title_change_password));
    }

    /** Bindviews */
    private void bindViews() {

        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        btnChangePasswrod = (Button) findViewById(R.id.button_update_password);
        passwordLayout = (TextInputLayout) findViewById(R.id.passwordLayout);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.confirmPasswordLayout);
        btnCancel = (Button) findViewById(R.id.button_cancel);
        s_strength = (SeekBar) findViewById(R.id.seekbar_strength);
        tv_strength = (TextView) findViewById(R.id.tv_password_strength);


        btnChangePasswrod.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // applyFirstLoginUi and onResult use this instance, so bindViews must run before either of
        // them.
        sessionManager = new SessionManager(this);


        etPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit to the password clears both error messages and recomputes the strength, so
            // strengthLevel tracks the current text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPasswordLayout.setErrorEnabled(false);
                passwordLayout.setError("");
                updateStrength(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });


        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits to the confirmation clear only its own error; the strength is not touched.
                confirmPasswordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setError("");
            }

            public void afterTextChanged(Editable s) {
            }
        });


        // The strength bar is display-only, so touches are swallowed
        s_strength.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Both fields share one filter, so whitespace can be entered into neither.
        etPassword.setFilters(new InputFilter[]{whitespaceFilter});
        etConfirmPassword.setFilters(new InputFilter[]{whitespaceFilter});

        ((TextView) findViewById(R.id.txtMandatory)).setTextColor(ContextCompat.getColor(this, ThemeUtils.getColorRes(UserSession.getInstance().getThemeId())));
        /**
         * Apply theme.
         */
        btnCancel.setTextColor(ThemeUtils.getThemeColor(userSession));
        btnChangePasswrod.setTextColor(ThemeUtils.getThemeColor(userSession));

    }

    /**
     * Maps the text to a level, a bar value and a color. Under 8 characters gives level 1 at 20; 8
     * or more that pass AppUtils.isStrongPassword give level 3 at 100; anything else gives level 2
     * at 60. For example, "abc1234" has 7 characters and shows level 1 whatever its content.
     */
    private void updateStrength(CharSequence password) {
        if (password.length() == 0) {
            // Empty text clears the label and bar with color 0 and leaves strengthLevel at its
            // previous value.
            applyStrength("", 0, 0);
        } else {
            int r, g, b;
            String label;
            int strengthValue;
            if (password.length() < 8) {
                strengthLevel = 1;
                label = getResources().getString(R.string.label_too_short);
                strengthValue = 20;
                r = 170;
                g = 0;
                b = 51;
            } else if (AppUtils.isStrongPassword(password.toString())) {
                strengthLevel = 3;
                label = getResources().getString(R.string.label_strong);
                strengthValue = 100;
                r = 118;
                g = 194;
                b = 97;
            } else {
                strengthLevel = 2;
                label = getResources().getString(R.string.label_good);
                strengthValue = 60;
                r = 45;
                g = 152;
                b = 243;
            }
            applyStrength(label, strengthValue, Color.rgb(r, g, b));
        }
    }

    private void applyStrength(String label, int strength, int color) {
        // SRC_IN replaces the progress drawable's own colors with the given color, keeping its
        // shape.
        s_strength.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        s_strength.setProgress(strength);
        tv_strength.setText(label);
    }

    @Override
    public void onResult(ActionItem result, Object object, ContactActionResult contactActionResult) {

        // A null reply is ignored and the screen stays open.
        if (object != null) {
            try {
                JSONObject mResponseObject = (JSONObject) object;
                // Only statusCode 0 counts as success. A missing key makes getInt throw
                // JSONException, which is only printed, so the user sees no toast.
                if (mResponseObject.getInt("statusCode") == 0) {

                    AppUtils.showToast(this, getResources().getString(R.string.success_password_changed_successfully));
                    setResult(RESULT_OK);
                    // Clears the flag set by applyFirstLoginUi, so it drops only after a reply
                    // with status 0.
                    sessionManager.setPasswordChangeRequired(false);
                    finish();

                } else {
                    AppUtils.showToast(this, R.string.error_msg_failed_to_changed_password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SessionManager sessionManager;

    /** click events */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_update_password: {
                Logger.d(TAG + ", onClick(), Button update password");
                submitPassword();
                break;
            }

            case R.id.button_cancel: {
                Logger.d(TAG + " , onClick(), Cancel");
                finish();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, putting its message on the matching
     * field. The order is: empty password, then too short (under 8 characters or strengthLevel 1),
     * then empty confirmation, then a mismatch. Returns true only when every check passes.
     */
    public boolean validateInputs() {
        String error = "";
        boolean ret = false;
        String password = etPassword.getText().toString();
        String confirmpassword = etConfirmPassword.getText().toString();

        if (AppUtils.isNullOrEmpty(password)) {
            error = getResources().getString(R.string.error_please_enter_correct_password);
            passwordLayout.setError(error);
        } else if (password.length() < 8 || strengthLevel == 1) {
            error = getResources().getString(R.string.error_password_length_minimum_character);
            passwordLayout.setError(error);
        } else if (AppUtils.isNullOrEmpty(confirmpassword)) {
            error = getResources().getString(R.string.error_please_enter_correct_confirm_password);
            confirmPasswordLayout.setError(error);

        } else if (!password.equals(confirmpassword)) {
            error = getResources().getString(R.string.error_confirm_password_is_incorrect);
            confirmPasswordLayout.setError(error);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Nothing is sent when validation fails or the network is unavailable. The first-login request
     * shows progress, while the normal change request does not set it. Both report back to
     * onResult. An exception while building or starting a request is logged and its message shown
     * as a toast.
     */
    public void submitPassword() {
        try {
            if (!validateInputs()) return;
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(this, R.string.network_connection_not_available);
                return;
            }

            if (firstLogin) {
                FirstLoginPasswordRequest resetRequest = new FirstLoginPasswordRequest(this, etPassword.getText().toString());
                resetRequest.setShowProgress(true);
                resetRequest.setCallback(this);
                resetRequest.setLooper(Looper.getMainLooper());
                resetRequest.execute();
            } else {
                ChangePasswordRequest resetRequest = new ChangePasswordRequest(this, etPassword.getText().toString());
                resetRequest.setCallback(this);
                resetRequest.setLooper(Looper.getMainLooper());
                resetRequest.execute();
            }
        } catch (Exception e) {
            Logger.error(ChangePasswordActivity.class.getSimpleName(), e);
            AppUtils.showToast(this, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // In first-login mode Back does nothing, so the user cannot back out of the forced change.
        if (firstLogin) return;
        super.onBackPressed();
    }

    /**
     * called when Activity is being created first time
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);

         // Order matters: readIntent sets firstLogin, bindViews creates the views and
         // sessionManager, and setupToolbar and applyFirstLoginUi use both.
         readIntent();
        bindViews();
        setupToolbar();
        applyFirstLoginUi();
    }

    /**
     * Rejects a whole insertion if it holds any whitespace. Returning "" drops all of the new
     * text, and returning null keeps it as typed. Pasting "ab cd" therefore inserts nothing, not
     * "abcd".
     */
    private InputFilter whitespaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
            for (int i = start; i < end; ++i) {
                if (Character.isWhitespace(src.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };
}
