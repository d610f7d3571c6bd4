package com.synomex.requests;

import android.content.Context;

import com.synomex.tasks.ContactActionResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the password a first sign-in must choose; the server then clears its password-change flag.
 * The reply's statusCode is 0 on success.
 */
public class FirstLoginPasswordRequest extends ServerRequest {

    public FirstLoginPasswordRequest(Context context, String newPassword) throws JSONException {
        super(context, ContactActionResult.FIRST_LOGIN_PASSWORD, "user/firstLoginPassword",
                new JSONObject().put("newPassword", newPassword));
    }
}
