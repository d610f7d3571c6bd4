package com.synomex.model;

import org.json.JSONObject;

/**
 * A file or link attached to a message; type 1 opens in an outside viewer.
 */
public class Attachment {

    /** A picture sent in a conversation, at its link on the server. */
    public static final int TYPE_PICTURE = 1;

    private final int type;
    private final String url, fileName, name;

    public Attachment(JSONObject json) {
        type = json.optInt("type");
        url = json.optString("url", null);
        fileName = json.optString("fileName", null);
        name = json.optString("name", null);
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }
}
