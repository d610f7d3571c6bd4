/*
 * Collects an email address in a signup flow driven by a SignupPresenter and callbacks from the
 * base class. Each change to the text clears the error and stores the trimmed email in the
 * presenter when it passes the blank and format checks, or an empty string when it does not, then
 * asks the callbacks to refresh the next button. Losing focus or pressing next shows an error for
 * blank or malformed input; a valid next press saves the lowercased email and moves on. Views are
 * bound and the saved email is restored in onResume, not at view creation.
 */
package com.synomex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.synomex.presenter.signup.SignupPresenter;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;

public class SignupEmailFragment extends FormBaseFragment {
    private EditText emailField;
    private TextView errorView;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // For example, a partial entry that isValidEmail rejects sets the presenter email to "",
        // and the next button is refreshed from that.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            errorView.setText("");
            if (!isEmailValid()) {
                getPresenter().setEmail("");
            } else {
                String email = emailField.getText().toString().trim();
                getPresenter().setEmail(email);
            }
            getCallbacks().updateNextButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static SignupEmailFragment newInstance() {
        return new SignupEmailFragment();
    }

    /**
     * Calling setText fires the watcher, so the presenter is given the trimmed value again and the
     * next button is refreshed.
     */
    private void restoreEmail() {
        SignupPresenter mPresenter = getPresenter();
        if (!TextUtils.isEmpty(mPresenter.getEmail())) {
            emailField.setText(mPresenter.getEmail());
        }
    }

    /**
     * Checks run only when focus leaves the field; valid input leaves the error text as it was,
     * and typing clears it.
     */
    private void setupFocusListener() {
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (AppUtils.isBlank(getEmailText())) {
                        errorView.setText(getResources().getString(R.string.error_msg_email_address_is_required));
                    } else if (!AppUtils.isValidEmail(getEmailText())) {
                        errorView.setText(getResources().getString(R.string.error_msg_enter_correct_email_address));
                    }
                }
            }
        });
    }

    private String getEmailText() {
        return emailField.getText().toString().trim();
    }

    private boolean isEmailValid() {
        String email = emailField.getText().toString().trim();
        if (AppUtils.isBlank(email)) return false;
        else return AppUtils.isValidEmail(email);
    }

    private void saveEmail() {
        getPresenter().setEmail(emailField.getText().toString().toLowerCase().trim());
    }

    @Override
    public void onNextClicked() {
        // On invalid input validateEmail has already shown the error, and the presenter keeps
        // whatever the watcher stored.
        if (!validateEmail()) {
            return;
        }
        saveEmail();
        getCallbacks().showNextStep();
    }

    @Override
    public String getTitle() {
        return getString(R.string.label_create_team);
    }

    /**
     * Sets Done as the keyboard action and wires the watcher, touch, editor and focus listeners.
     * Both the touch and editor listeners return false, so the field's default handling still runs
     * after the callbacks.
     */
    public void bindViews(View view) {
        emailField = (EditText) view.findViewById(R.id.etEmail);
        errorView = (TextView) view.findViewById(R.id.tvEmailError);
        emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailField.addTextChangedListener(textWatcher);
        emailField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getCallbacks().onInputTouched();
                }
                return false;
            }
        });
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getCallbacks().onDonePressed();
                }
                return false;
            }
        });
        setupFocusListener();
        getCallbacks().updateNextButton();
    }

    /**
     * Blank input gets the "required" message and false; malformed input gets the "correct
     * address" message and false; valid input returns true without changing the error text.
     */
    public boolean validateEmail() {
        boolean valid = true;
        String email = emailField.getText().toString().trim();
        if (AppUtils.isBlank(email)) {
            errorView.setText(getResources().getString(R.string.error_msg_email_address_is_required));
            return false;
        } else if (!AppUtils.isValidEmail(email)) {
            valid = false;
            errorView.setText(getResources().getString(R.string.error_msg_enter_correct_email_address));
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "Signup";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signup_with_email_fragment_layout, null);
    }

    @Override
    public void onResume() {
        // Views are bound here, after the view exists, and the saved email is then put back into
        // the field.
        super.onResume();
        bindViews(getView());
        restoreEmail();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
