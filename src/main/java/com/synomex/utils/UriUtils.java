package com.synomex.utils;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.synomex.dao.BaseDao;

/**
 * Local file paths of content and file URIs.
 */
public class UriUtils {

    /** The file behind the URI: a file URI's own path, or the media store's data column. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return BaseDao.readFirst(context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null), cursor -> cursor.getString(0));
    }
}
