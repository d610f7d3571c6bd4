/*
 * Builds outgoing chat messages for the signed-in user and posts a batch of them to the server in
 * one request, starting a sync when the reply reports no error. One shared instance holds the
 * application context, which sendMessages passes to each ServerRequest. The static refresh only
 * tells content observers of the two chat tables to reload. WorkerQueue gives callers one
 * background thread on which queued work runs one task at a time.
 */
package com.synomex.service;

import android.content.Context;

import com.synomex.core.UserSession;
import com.synomex.database.DatabaseContract;
import com.synomex.download.SyncTask;
import com.synomex.model.ChatMessage2;
import com.synomex.requests.ServerRequest;
import com.synomex.tasks.ContactActionResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Builds and sends chat messages, and runs chat work off the main thread. */
public class ChatManager {

    public interface ChatResponseCallback {
        void onSuccess(Object response);

        void onError(Object response);
    }

    /** Runs chat work on one background thread, in order. */
    public static class WorkerQueue {
        /**
         * A single-thread executor runs tasks in the order enqueue received them; nothing in this
         * class shuts the thread down.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void enqueue(Runnable task) {
            executor.execute(task);
        }
    }

    public static final WorkerQueue workerQueue = new WorkerQueue();

    private static ChatManager instance;

    private final Context context;

    private ChatManager(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls at once cannot create two instances; later calls ignore
     * their context argument.
     */
    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    /** Tells the chat lists that a sync changed their data. */
    public static void refresh(Context context) {
        context.getContentResolver().notifyChange(DatabaseContract.uri(DatabaseContract.RECENT_CHAT_MESSAGE_PATH), null);
        context.getContentResolver().notifyChange(DatabaseContract.uri(DatabaseContract.CHAT_MESSAGE_PATH), null);
    }

    /** A new message from the signed-in user to participantId; null when no one is signed in. */
    public ChatMessage2 createMessage(String content, String participantId, int type, int chatType) {
        String userId = UserSession.getInstance().getUserId();
        if (userId == null) {
            return null;
        }
        ChatMessage2 message = new ChatMessage2();
        // A fresh random UUID for each message; sendMessages sends it as "messageId".
        message.setMessageId(UUID.randomUUID().toString());
        message.setSenderId(userId);
        message.setTargetId(participantId);
        message.setMessageType(type);
        message.setChatType(chatType);
        message.setText(content);
        return message;
    }

    /** Sends the messages to the server in one request, then syncs them into the chat lists. */
    public void sendMessages(Map<String, ChatMessage2> messages) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Only the map's values are sent, in the map's iteration order; the keys are not part of
        // the request.
        for (ChatMessage2 message : messages.values()) {
            Map<String, Object> item = new HashMap<>();
            item.put("messageId", message.getMessageId());
            item.put("target", message.getTargetId());
            item.put("type", message.getMessageType());
            item.put("chatType", message.getChatType());
            item.put("content", message.getText());
            item.put("jsonData", message.getJsonData());
            list.add(item);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("messages", list);
        ServerRequest request = new ServerRequest(context, ContactActionResult.SEND_MESSAGES, "message/send",
                new JSONObject(body));
        request.setCallback((error, response, action) -> {
            // Only a reply with no error starts SyncTask; after an error nothing is retried and
            // the callback does nothing.
            if (error == null) {
                SyncTask.start(null, null);
            }
        });
        request.execute();
    }
}
