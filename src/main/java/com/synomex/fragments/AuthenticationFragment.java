/*
 * Runs the sign-in form. onClick checks both fields and then sends one SIGN_IN ServerRequest to
 * "user/signin", with this fragment as its callback. onResult turns the reply into an error
 * message or a stored session. On success it starts a full SyncTask, and openHome runs after that
 * sync whether the sync succeeds or fails. On any error the message is shown and the button is
 * enabled again.
 */
package com.synomex.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pakguardresident.R;
import com.synomex.AuthenticationActivity;
import com.synomex.MainActivity;
import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.download.SyncTask;
import com.synomex.listeners.ContactCallback;
import com.synomex.models.ActionItem;
import com.synomex.parser.ResponseParser;
import com.synomex.requests.ServerRequest;
import com.synomex.tasks.ContactActionResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in form: user ID or e-mail, and password. A right password stores the session from the
 * server's "user" object, runs the first sync and opens the home; otherwise the server's error is
 * shown and the form stays.
 */
public class AuthenticationFragment extends Fragment implements View.OnClickListener, ContactCallback {

    public static final String TAG = "AuthenticationFragment";

    private EditText userIdEdit;
    private EditText passwordEdit;
    private TextView errorText;
    private Button signInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        userIdEdit = view.findViewById(R.id.sign_in_user_id);
        passwordEdit = view.findViewById(R.id.sign_in_password);
        errorText = view.findViewById(R.id.sign_in_error);
        signInButton = view.findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AuthenticationActivity) getActivity()).updateTitle(getString(R.string.title_sign_in));
    }

    @Override
    public void onClick(View v) {
        // The user ID is trimmed but the password is taken exactly as typed, so spaces in a
        // password still count.
        String userId = userIdEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Only the first empty field gets an error mark, and nothing is sent until both fields
        // have text.
        if (userId.isEmpty()) {
            userIdEdit.setError(getString(R.string.error_enter_user_id));
            return;
        }
        if (password.isEmpty()) {
            passwordEdit.setError(getString(R.string.error_enter_password));
            return;
        }
        errorText.setText("");
        // The button stays disabled while the request runs, so a second tap cannot send another
        // sign-in. Only the error path in onResult enables it again.
        signInButton.setEnabled(false);
        Map<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("password", password);
        ServerRequest request = new ServerRequest(getActivity(), ContactActionResult.SIGN_IN, "user/signin",
                new JSONObject(body));
        request.setShowProgress(true);
        request.setCallback(this);
        request.execute();
    }

    @Override
    public void onResult(ActionItem error, Object response, ContactActionResult action) {
        // The reply can arrive after the fragment has left its activity; then there is no view to
        // update, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        JSONObject reply = (JSONObject) response;
        // A transport error gives its own message. Otherwise statusCode 0 means success (null). A
        // missing statusCode reads as -1, so the reply's "error" string is used, or "" when that
        // is absent too.
        String message = error != null ? error.getMessage()
                : reply.optInt("statusCode", -1) != 0 ? reply.optString("error") : null;
        if (message == null) {
            try {
                // Stores the session from the reply; a malformed "user" object throws, and its
                // message is shown like a server error.
                ResponseParser.parseUserParams(reply);
            } catch (JSONException e) {
                message = e.getMessage();
            }
        }
        if (message != null) {
            errorText.setText(message);
            signInButton.setEnabled(true);
            return;
        }
        // A null groupId syncs all of the user's data, and the home opens only after the sync
        // finishes either way.
        SyncTask.start(null, new ActionData.Callback() {
            @Override
            public void onSuccess(ApiResult result) {
                openHome();
            }

            @Override
            public void onError(ApiResult result) {
                // The session is stored; the data comes with a later sync.
                openHome();
            }
        });
    }

    private void openHome() {
        // The sync callback may run after the activity is gone, so the launch is skipped then.
        if (getActivity() != null) {
            MainActivity.launchHome(getActivity());
            getActivity().finish();
        }
    }
}
