/*
 * Keeps one shared flag telling whether the last server call got through, and sends block/unblock
 * and ping requests through a common call helper. Every reply sets the flag from its error,
 * whatever its status, and only then is the optional callback told of success or failure.
 */
package com.synomex.service;

import com.synomex.App;
import com.synomex.listeners.ContactCallback;
import com.synomex.models.ActionItem;
import com.synomex.requests.ServerRequest;
import com.synomex.tasks.ContactActionResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's link to the chat server. It counts as connected until a call finds the server
 * unreachable; reconnect() tries again.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * volatile so that a write from the thread running a reply callback is seen by threads reading
     * isConnected.
     */
    private volatile boolean connected = true;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public void reconnect() {
        // A ping with an empty body and no callback; its only effect is the flag set when the
        // reply arrives.
        call(ContactActionResult.PING, "user/ping", new HashMap<String, Object>(), null);
    }

    /** Blocks or unblocks a user; the callback gets the server's reply ({"statusCode": ...}). */
    public void setUserBlocked(String userId, boolean block, ChatManager.ChatResponseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("userID", userId);
        body.put("block", block);
        call(ContactActionResult.BLOCK, "user/block", body, callback);
    }

    private void call(ContactActionResult action, String path, Map<String, Object> body,
                      final ChatManager.ChatResponseCallback callback) {
        ServerRequest request = new ServerRequest(App.getInstance().getApplicationContext(), action, path,
                new JSONObject(body));
        request.setCallback(new ContactCallback() {
            @Override
            public void onResult(ActionItem error, Object response, ContactActionResult action) {
                connected = error == null;
                if (callback == null) {
                    return;
                }
                // Success needs both no error and a statusCode equal to OK: {"statusCode": 1}, or
                // a reply without statusCode (read as -1), goes to onError.
                if (error == null && ((JSONObject) response).optInt("statusCode", -1) == StatusMessages.OK) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
        request.execute();
    }
}
