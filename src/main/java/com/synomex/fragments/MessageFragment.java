/*
 * Rebuilds a chat message from the fragment's arguments when the fragment is created. Each extra
 * is copied into a public field and into a ChatMessage2 that subclasses can read. Without
 * arguments, every field keeps its default and message stays null.
 */
package com.synomex.fragments;

import android.os.Bundle;
import android.view.View;

import com.synomex.model.ChatMessage2;

public class MessageFragment extends CommonFragment {

    public ChatMessage2 message;
    public int messageType;
    public int chatType;
    public String senderId;
    public String targetId;
    public String receivedDate;
    public String content;
    public String messageId;
    public long score;
    public int addedAction;

    private void readArguments() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            messageId = bundle.getString("extra_message_id");
            senderId = bundle.getString("extra_sender_id");
            targetId = bundle.getString("extra_target_id");
            content = bundle.getString("extra_message_content");
            messageType = bundle.getInt("extra_message_type");
            chatType = bundle.getInt("extra_chat_type");
            receivedDate = bundle.getString("extra_message_received_date");
            score = bundle.getLong("extra_message_score");
            // Absent keys read as 0 for the int and long getters and as null for the string
            // getters; the added action spells out the 0 default.
            addedAction = bundle.containsKey("extra_message_added_action") ? bundle.getInt("extra_message_added_action") : 0;

            message = new ChatMessage2();
            message.setMessageId(messageId);
            message.setSenderId(senderId);
            message.setTargetId(targetId);
            message.setMessageType(messageType);
            message.setChatType(chatType);
            message.setText(content);
            message.setScore(score);
            message.setAddedAction(addedAction);
        }
    }


    public void bindViews(View view){

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Runs in onCreate, so with the instance retained the arguments are read once and the
        // fields survive configuration changes.
        readArguments();
    }

}
