package com.synomex.download;

import com.synomex.tasks.ContactActionResult;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the app's server: where it goes, its JSON body and who gets the result. Uploads
 * also carry the local file they send.
 */
public class ActionData {

    public interface Callback {
        void onSuccess(ApiResult result);

        void onError(ApiResult result);
    }

    private static final AtomicInteger nextId = new AtomicInteger();

    public ContactActionResult actionType;

    private final int requestId = nextId.incrementAndGet();
    private final String url;
    private final String body;
    private final Callback callback;
    private String path;
    private String groupId;

    public ActionData(String url, String body, Callback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    /** Marks an upload of the file at path; groupId is null for the user's own photo. */
    public void setUpload(String path, String groupId) {
        this.path = path;
        this.groupId = groupId;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public int getRequestId() {
        return requestId;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getPath() {
        return path;
    }

    public String getGroupIcon() {
        return groupId != null ? path : null;
    }

    public String getProfilePhoto() {
        return groupId == null ? path : null;
    }
}
