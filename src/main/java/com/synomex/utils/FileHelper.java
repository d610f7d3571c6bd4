package com.synomex.utils;

import java.io.File;

/**
 * Small checks on local files.
 */
public class FileHelper {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The last segment of the path. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean isDeletable(File file) {
        return file.exists() && file.canWrite();
    }
}
