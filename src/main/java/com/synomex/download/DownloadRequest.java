package com.synomex.download;

import com.synomex.service.AppConfig;

import org.apache.http.message.BasicHeader;

import java.io.File;
import java.util.List;

/** A profile or group photo to fetch from the server's media store, and where to save it. */
public class DownloadRequest {

    private String folder;
    private String storagePath;
    private String name;
    private String userId;
    private String groupId;
    private String profileKey;

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public String getUrl() {
        return AppConfig.serverUrl + "media/download";
    }

    public String getFolderPath() {
        return storagePath == null || folder == null ? null : storagePath + File.separator + folder;
    }

    public String getFileName() {
        return name == null ? null : name + ".jpg";
    }

    public String getUserId() {
        return userId;
    }

    public String getContactId() {
        return groupId;
    }

    /** No caller sets an alternate id; the owner is the user or the group. */
    public String getAlternateUserId() {
        return null;
    }

    public String getMediaId() {
        return profileKey;
    }

    /** The fixed token/media headers are enough for profile media. */
    public List<BasicHeader> getHeaders() {
        return null;
    }
}
