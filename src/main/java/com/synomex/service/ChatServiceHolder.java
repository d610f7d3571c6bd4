package com.synomex.service;

import com.synomex.App;
import com.synomex.preferences.SessionManager;

/** Gives the id of the chat service integration that the server named at sign-in. */
public class ChatServiceHolder {

    private static final String KEY_INT_ID = "intID";

    private static final ChatServiceHolder instance = new ChatServiceHolder();

    public static ChatServiceHolder get() {
        return instance;
    }

    public String getIntId() {
        return new SessionManager(App.getInstance().getApplicationContext()).getString(KEY_INT_ID);
    }
}
