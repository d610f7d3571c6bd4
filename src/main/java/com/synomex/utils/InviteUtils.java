package com.synomex.utils;

import android.app.Activity;

import com.pakguardresident.R;

/**
 * Inviting people to the app.
 */
public class InviteUtils {

    /** Shares an invitation with the app's store link. */
    public static void shareInvite(Activity activity) {
        ShareUtils.shareText(activity, activity.getString(R.string.invite_text,
                activity.getString(R.string.app_name), activity.getPackageName()), false);
    }
}
