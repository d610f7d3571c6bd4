package com.synomex.fragments;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.synomex.App;
import com.synomex.utils.BitmapUtils;

/**
 * Shows a local picture file, decoded once and kept in App.getCache() under its path; a new key
 * (the photo's version) for the same path decodes it again. A null view only fills the cache.
 */
public class ImageLoader {

    public static void load(String key, String path, ImageView view) {
        Pair<String, Bitmap> entry = App.getCache().get(path);
        if (entry == null || !TextUtils.equals(entry.first, key)) {
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, 600, 600, BitmapUtils.ScaleType.FIT);
            if (bitmap == null) {
                return;
            }
            entry = Pair.create(key, bitmap);
            App.getCache().put(path, entry);
        }
        if (view != null) {
            view.setImageBitmap(entry.second);
        }
    }
}
