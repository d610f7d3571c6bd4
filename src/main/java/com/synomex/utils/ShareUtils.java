package com.synomex.utils;

import android.app.Activity;
import android.content.Intent;

import com.pakguardresident.R;

/**
 * Sharing text with other apps.
 */
public class ShareUtils {

    /** Offers the text (HTML when asked) to the apps that take it. */
    public static void shareText(Activity activity, String text, boolean html) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(html ? "text/html" : "text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }
}
