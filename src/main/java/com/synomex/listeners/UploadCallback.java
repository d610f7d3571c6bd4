package com.synomex.listeners;

import com.synomex.download.ApiResult;

/** Hears how a ProfileUploader upload ended; the reply body holds the new media details. */
public interface UploadCallback {
    void onUploadSuccess(ApiResult result);

    default void onUploadFailed() {
    }

    default void onUploadProgress(ApiResult result) {
    }
}
