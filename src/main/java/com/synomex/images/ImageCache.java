package com.synomex.images;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Pair;

/**
 * Decoded local pictures by file path, each with the key (the photo's version) it was loaded
 * under; App.getCache() holds the one instance.
 */
public class ImageCache extends LruCache<String, Pair<String, Bitmap>> {

    public static final ImageCache INSTANCE = new ImageCache();

    private ImageCache() {
        super(8 * 1024 * 1024);
    }

    @Override
    protected int sizeOf(String path, Pair<String, Bitmap> entry) {
        return entry.second.getByteCount();
    }

    /** Drops the picture of the file, e.g. once the file is replaced or deleted. */
    public void evict(String path) {
        remove(path);
    }
}
