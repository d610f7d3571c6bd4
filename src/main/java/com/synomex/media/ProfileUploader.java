package com.synomex.media;

import android.util.Base64;

import com.synomex.core.ContactStore;
import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.download.RequestTask;
import com.synomex.fragments.BaseFragment;
import com.synomex.listeners.UploadCallback;
import com.synomex.models.ActionItem;
import com.synomex.service.AppConfig;
import com.synomex.service.StatusMessages;
import com.synomex.utils.AppUtils;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Uploads the user's own photo, or a group's icon, to the server's media store. There is one
 * uploader for the user and one per group, each running one upload at a time, and a new one for
 * each picture sent in a message. The reply holds the new "mediaID" and "imageUpdateDate".
 */
public class ProfileUploader implements ActionData.Callback {

    private static final ProfileUploader userUploader = new ProfileUploader(null);
    private static final HashMap<String, ProfileUploader> groupUploaders = new HashMap<>();

    private final String groupId;
    private String filePath;
    private String authToken;
    private String timestamp;
    private BaseFragment.ActionCallback actionCallback;
    private UploadCallback uploadCallback;
    private ActionData actionData;
    private boolean running;
    private boolean attachment;

    private ProfileUploader(String groupId) {
        this.groupId = groupId;
    }

    public static ProfileUploader getInstance() {
        return userUploader;
    }

    public static synchronized ProfileUploader getInstance(ContactStore group) {
        ProfileUploader uploader = groupUploaders.get(group.groupId);
        if (uploader == null) {
            uploader = new ProfileUploader(group.groupId);
            groupUploaders.put(group.groupId, uploader);
        }
        return uploader;
    }

    /** An uploader of a picture to send in a message: it becomes no one's photo. */
    public static ProfileUploader forAttachment() {
        ProfileUploader uploader = new ProfileUploader(null);
        uploader.attachment = true;
        return uploader;
    }

    public boolean isRunning() {
        return running;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /** The photo's update date; the server's own date is used when none is set. */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setActionCallback(BaseFragment.ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public void start() throws Exception {
        JSONObject body = new JSONObject()
                .put("mediaData", Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP))
                .put("authToken", authToken)
                .put("groupID", groupId)
                .put("imageUpdateDate", timestamp)
                .put("attachment", attachment);
        actionData = new ActionData(AppConfig.serverUrl + "media/upload", body.toString(), this);
        actionData.setUpload(filePath, groupId);
        running = true;
        new RequestTask().execute(actionData);
    }

    @Override
    public void onSuccess(ApiResult result) {
        running = false;
        // An empty body or not JSON gives an empty reply, without a statusCode.
        if (AppUtils.toJsonObject(result.getBody()).optInt("statusCode", -1) == StatusMessages.OK) {
            uploadCallback.onUploadSuccess(result);
        } else {
            fail(result);
        }
    }

    @Override
    public void onError(ApiResult result) {
        running = false;
        fail(result);
    }

    private void fail(ApiResult result) {
        actionCallback.onAction(actionData, new ActionItem(result.getErrorMessage()));
        uploadCallback.onUploadFailed();
    }
}
