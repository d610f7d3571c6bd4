package com.synomex.model;

import android.content.Context;
import android.database.Cursor;

import com.synomex.App;
import com.synomex.core.UserDetails;
import com.synomex.core.integration.Integration;
import com.synomex.dao.IntegrationDao;
import com.synomex.database.DatabaseContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message, read from a ChatMessage row joined with its text and file. Messages of an
 * integration carry a title, a URL path and attachments in their jsonData.
 */
public class ChatMessage2 {

    public static final int TYPE_POST = 7, TYPE_NOTE = 8, TYPE_EDITABLE_NOTE = 9;

    public long score;
    public int addedAction;
    private long rowId;
    private String messageId, senderId, targetId, text, integrationId, title, urlPath, downloadedFileName;
    private int messageType, chatType, contentType;
    private Long createdAt, editedAt;
    private List<Attachment> attachments;
    private JSONObject jsonData;

    /** The message of the current row of a ChatMessage query (CHAT_MESSAGE_PATH). */
    public static ChatMessage2 fromCursor(Cursor cursor) throws JSONException {
        ChatMessage2 message = new ChatMessage2();
        message.rowId = cursor.getLong(cursor.getColumnIndex("ID"));
        message.messageId = cursor.getString(cursor.getColumnIndex("messageId"));
        message.senderId = cursor.getString(cursor.getColumnIndex("sender"));
        message.targetId = cursor.getString(cursor.getColumnIndex("target"));
        message.messageType = cursor.getInt(cursor.getColumnIndex("type"));
        message.contentType = cursor.getInt(cursor.getColumnIndex("chatMessageType"));
        message.createdAt = cursor.getLong(cursor.getColumnIndex("creationDate"));
        long updated = cursor.getLong(cursor.getColumnIndex("updateDate"));
        message.editedAt = updated > 0 ? updated : null;
        message.score = cursor.getLong(cursor.getColumnIndex("messageScore"));
        message.addedAction = cursor.getInt(cursor.getColumnIndex("addedAction"));
        message.integrationId = cursor.getString(cursor.getColumnIndex("IntegrationId"));
        message.text = cursor.getString(cursor.getColumnIndex("message_content"));
        message.downloadedFileName = cursor.getString(cursor.getColumnIndex("fileName"));
        String json = cursor.getString(cursor.getColumnIndex("jsonData"));
        if (json != null) {
            JSONObject data = new JSONObject(json);
            message.title = data.optString("title", null);
            message.urlPath = data.optString("urlPath", "");
            JSONArray list = data.optJSONArray("attachments");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (message.attachments == null)
                    message.attachments = new ArrayList<>();
                message.attachments.add(new Attachment(list.getJSONObject(i)));
            }
        }
        return message;
    }

    /** The stored message with the ChatMessage row id, or null. */
    public static ChatMessage2 load(long rowId) throws JSONException {
        Cursor cursor = App.getInstance().getContentResolver().query(
                DatabaseContract.uri(DatabaseContract.CHAT_MESSAGE_PATH), null, "ChatMessage._id =?",
                new String[]{String.valueOf(rowId)}, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private Integration getIntegration(Context context) {
        return integrationId == null ? null : new IntegrationDao(context).getByIntegrationId(integrationId);
    }

    /** The address of the integration the message came from, which attachment URLs are relative to. */
    public String getDomainUrl(Context context) {
        Integration integration = getIntegration(context);
        return integration == null ? null : integration.getConfigUrl();
    }

    /** The page of the integration that getUrlPath is relative to: its base address, as getDomainUrl. */
    public String getParseUrl(Context context) {
        return getDomainUrl(context);
    }

    /** The sender as a user of the app, or null. */
    public UserDetails getUser() {
        return UserDetails.fromUserId(senderId);
    }

    /** The sender as an address-book contact, or null. */
    public UserDetails getContact() {
        List<UserDetails> contacts = UserDetails.load(App.getInstance(),
                DatabaseContract.uri(DatabaseContract.CONTACT_PATH), "userId =?", new String[]{senderId}, null);
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    public boolean isPost() {
        return messageType == TYPE_POST;
    }

    public boolean isNote() {
        return messageType == TYPE_NOTE || messageType == TYPE_EDITABLE_NOTE;
    }

    public long getRowId() {
        return rowId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setAddedAction(int addedAction) {
        this.addedAction = addedAction;
    }

    /** The chatMessageType: the kind of content (text, image, file...). */
    public int getContentType() {
        return contentType;
    }

    /** Creation time in epoch ms. */
    public Long getCreatedAt() {
        return createdAt;
    }

    /** Last edit time in epoch ms, null when never edited. */
    public Long getEditedAt() {
        return editedAt;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlPath() {
        return urlPath;
    }

    /** The attachments, or null when there are none. */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /** The jsonData a new message is sent with (title, URL path, attachments); null for one read. */
    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String getDownloadedFileName() {
        return downloadedFileName;
    }
}
