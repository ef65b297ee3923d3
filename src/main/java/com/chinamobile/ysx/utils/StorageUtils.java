/*
 * Returns the path of a named subdirectory of the app's external cache directory, or of its
 * internal cache directory when no external one is available, creating the subdirectory on the
 * way.
 */
package com.chinamobile.ysx.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录：优先外部缓存目录，否则内部缓存目录。
 */
public class StorageUtils {
    public static String getDiskCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        // The result of mkdirs is not checked, so the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
