package com.synomex.service;

import com.synomex.utils.AppUtils;

/** Gives the id of the chat service integration that the server named at sign-in. */
public class ChatServiceHolder {

    private static final ChatServiceHolder instance = new ChatServiceHolder();

    public static ChatServiceHolder get() {
        return instance;
    }

    public String getIntId() {
        return AppUtils.getPreference("intID");
    }
}
