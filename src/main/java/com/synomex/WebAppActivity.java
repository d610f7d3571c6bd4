package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

/**
 * The web-app screen, opened from toolbar items and message attachments: a WebActivity on the URL
 * it is given.
 */
public class WebAppActivity extends WebActivity {

    public static void start(Activity activity, String url, int type, String title) {
        open(activity, WebAppActivity.class, url, title);
    }

    /** An attachment that is not downloaded comes with an empty url; its original URL is shown. */
    public static void launch(Context context, String url, String fileName, String originalUrl, String name,
                              String messageId, String title, String path) {
        open(context, WebAppActivity.class, TextUtils.isEmpty(url) ? originalUrl : url, title);
    }
}
