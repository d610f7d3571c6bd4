package com.synomex.tasks;

/** The server action a ContactCallback result belongs to. */
public enum ContactActionResult {
    SIGN_IN, CHANGE_PASSWORD, FIRST_LOGIN_PASSWORD, CREATE_GROUP, CONTACT_ACTION, PING, BLOCK, SEND_MESSAGES
}
