package com.synomex.models;

/**
 * The failure of a request as handed to its callback: its message.
 */
public class ActionItem {

    private final String message;

    public ActionItem(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
