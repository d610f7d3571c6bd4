package com.synomex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

import com.synomex.core.UserDetails;

/**
 * Call actions on a user, started from the chat screens.
 */
public class ChatActions {

    /**
     * Opens the dialer on the user's phone number, asking for a video call when isVideo is set; a
     * user who is not stored (null) gets no call.
     */
    public static void startCall(Activity activity, UserDetails user, boolean isVideo) {
        if (user == null) return;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", user.phoneNumber, null));
        if (isVideo) {
            intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE, VideoProfile.STATE_BIDIRECTIONAL);
        }
        activity.startActivity(intent);
    }
}
