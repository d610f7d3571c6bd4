package com.synomex.models;

/**
 * The failure of a request as handed to its callback: a code and a message.
 */
public class ActionItem {

    private final int code;
    private final String message;

    public ActionItem(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
