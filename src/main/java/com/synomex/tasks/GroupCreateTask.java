/*
 * Serialises a group and its members into the group/create request body and, when the reply's
 * statusCode is OK, syncs the new group before passing the reply on.
 */
package com.synomex.tasks;

import android.content.Context;

import com.synomex.core.ContactRecord;
import com.synomex.core.ContactStore;
import com.synomex.models.ActionItem;
import com.synomex.requests.ServerRequest;
import com.synomex.service.StatusMessages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a group or broadcast list on the server. The reply carries the new "groupID"; the group
 * is synced into the database before the callback hears of it.
 */
public class GroupCreateTask extends ServerRequest {

    public GroupCreateTask(Context context, ContactStore group) throws JSONException {
        super(context, ContactActionResult.CREATE_GROUP, "group/create", toJson(group));
    }

    private static JSONObject toJson(ContactStore group) throws JSONException {
        JSONArray members = new JSONArray();
        // Each member is sent by phone number and display name only; an empty member list gives
        // "members": [].
        for (ContactRecord member : group.members) {
            members.put(new JSONObject().put("phoneNumber", member.phoneNumber)
                    .put("displayName", member.displayName));
        }
        return new JSONObject().put("groupName", group.name).put("isBroadcast", group.broadcast)
                .put("orgID", group.orgId).put("members", members);
    }

    @Override
    protected void onReply(JSONObject reply) {
        // A missing statusCode reads as -1 and counts as a failure; the reply's "error" text,
        // empty if absent, is wrapped in an ActionItem.
        if (reply.optInt("statusCode", -1) != StatusMessages.OK) {
            deliver(new ActionItem(reply.optString("error")), reply);
            return;
        }
        syncThenDeliver(reply.optString("groupID"), reply);
    }
}
