package com.synomex.presenter.signup;

import com.synomex.download.ActionData;
import com.synomex.download.RequestTask;
import com.synomex.service.AppConfig;

import org.json.JSONObject;

/**
 * Holds the values of the signup form and sends them to the server.
 */
public class SignupPresenter {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Sends the e-mail to the server as an invite; the callback gets the reply. */
    public void sendInvite(ActionData.Callback callback) {
        String body = "{\"email\":" + JSONObject.quote(email) + "}";
        new RequestTask().execute(new ActionData(AppConfig.serverUrl + "user/invite", body, callback));
    }
}
