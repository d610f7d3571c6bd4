package com.synomex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.synomex.service.AppConfig;
import com.pakguardresident.R;

import java.io.File;

/**
 * Sharing pictures and media messages with other apps.
 */
public class IntentUtils {

    /** The link to a media on the server, which serves its bytes to anyone. */
    public static String mediaLink(String mediaId) {
        return AppConfig.serverUrl + "media/download?mediaID=" + mediaId;
    }

    /** A media message is shared as the link to it on the server. */
    public static void shareMedia(Activity activity, String mediaId) {
        ShareUtils.shareText(activity, mediaLink(mediaId), false);
    }

    /**
     * The picture goes out through the media store, since other apps may not read the app's own
     * file URIs.
     */
    public static void shareImage(Activity activity, String filePath) {
        try {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePath,
                    new File(filePath).getName(), null);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
        } catch (Exception e) {
            Logger.error("IntentUtils, shareImage()", e);
        }
    }
}
