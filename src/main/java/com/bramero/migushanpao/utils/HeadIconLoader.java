/*
 * Initialises the shared Universal Image Loader with default settings on first use if needed. It
 * then loads the URL built from the avatar path into the view as a circle, cached in memory and on
 * disk.
 */
package com.bramero.migushanpao.utils;

import android.widget.ImageView;

import com.bramero.migushanpao.bean.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Loads avatars from the file server into image views, cut to a circle. What the view shows stays
 * until the picture has arrived.
 */
public class HeadIconLoader {
    private static final HeadIconLoader INSTANCE = new HeadIconLoader();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    public static HeadIconLoader getInstance() {
        return INSTANCE;
    }

    public void displayCircleIcon(String path, ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        // Only runs when the loader has not been set up yet, so an existing configuration from the
        // host is kept.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(Constant.application));
        }
        loader.displayImage(URLConnect.createNewFileUrl(path), view, options);
    }
}
