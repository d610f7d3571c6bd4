package com.synomex.listeners;

/** Hears how an ImageDownloaderTask ended. */
public interface ImageDownloadListener {
    void onPhotoReady();

    void onPhotoUrlReceived(String path);

    void onDownloadFailed();
}
