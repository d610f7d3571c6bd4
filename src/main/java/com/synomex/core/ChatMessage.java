/*
 * Lets a stored chat message be passed in a Parcel as its row id alone. The message is loaded
 * again from the database on the first getMessage call after it is rebuilt from the parcel. A
 * message built from a ChatMessage2 keeps that object, so it skips the load.
 */
package com.synomex.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.synomex.model.ChatMessage2;

/**
 * A stored message handed between screens: it travels as its ChatMessage row id and is read back
 * from the database when first asked for.
 */
public class ChatMessage implements Parcelable {

    private final long rowId;
    private ChatMessage2 message;

    public ChatMessage(ChatMessage2 message) {
        this.rowId = message.getRowId();
        this.message = message;
    }

    /**
     * Used only by CREATOR; message stays null until getMessage loads it.
     */
    private ChatMessage(long rowId) {
        this.rowId = rowId;
    }

    public ChatMessage2 getMessage() {
        // If the load throws, the stack trace is printed and null is returned; message stays null,
        // so the next call tries the load again.
        if (message == null) {
            try {
                message = ChatMessage2.load(rowId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, so edits to the ChatMessage2 that were never stored are not
        // carried to the receiving side.
        dest.writeLong(rowId);
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in.readLong());
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}
