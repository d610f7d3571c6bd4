package com.synomex.tasks;

import android.app.Activity;

import com.synomex.requests.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action on a contact. Action 0 is the favourite mark: status 1 sets it, 0 clears it. The
 * contact is synced back so the database holds the new mark.
 */
public class ContactActionTask extends ServerRequest {

    public ContactActionTask(Activity activity, String contactId, int status, int action) throws JSONException {
        super(activity, ContactActionResult.CONTACT_ACTION, "contact/action",
                new JSONObject().put("contactID", contactId).put("status", status).put("action", action));
    }

    @Override
    protected void onReply(JSONObject reply) {
        syncThenDeliver(null, reply);
    }
}
