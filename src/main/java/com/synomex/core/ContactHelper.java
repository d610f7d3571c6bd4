/*
 * Reads the recent-chat view through UserDetails.load, which skips any row without a userId; the
 * sortDate DESC order puts the newest chat first.
 */
package com.synomex.core;

import android.content.Context;

import com.synomex.database.DatabaseContract;

import java.util.ArrayList;

/**
 * The people of the recent chats, latest first.
 */
public class ContactHelper {

    public static ArrayList<UserDetails> fetchContacts(Context context) {
        return UserDetails.load(context, DatabaseContract.uri(DatabaseContract.RECENT_CHAT_MESSAGE_PATH),
                "User.userId IS NOT NULL", null, "sortDate DESC");
    }
}
