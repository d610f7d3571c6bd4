package com.synomex.requests;

import android.content.Context;

import com.synomex.tasks.ContactActionResult;

import org.json.JSONException;
import org.json.JSONObject;

/** Sets a new password for the signed-in user; the reply's statusCode is 0 on success. */
public class ChangePasswordRequest extends ServerRequest {

    public ChangePasswordRequest(Context context, String newPassword) throws JSONException {
        super(context, ContactActionResult.CHANGE_PASSWORD, "user/changePassword",
                new JSONObject().put("newPassword", newPassword));
    }
}
