package com.synomex;

import android.app.Application;

import com.synomex.images.ImageCache;

/**
 * The application object; gives code without a Context of its own the application context.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /** The decoded pictures of local files (fragments.ImageLoader). */
    public static ImageCache getCache() {
        return ImageCache.INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
