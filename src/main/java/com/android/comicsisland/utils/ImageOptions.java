/*
 * Builds the default display options lazily and hands the same instance to every caller.
 */
package com.android.comicsisland.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared image loader options: cached in memory and on disk, RGB_565.
 */
public class ImageOptions {

    private static DisplayImageOptions options;

    /**
     * synchronized, so concurrent first calls build only one instance; RGB_565 uses 2 bytes per
     * pixel instead of 4.
     */
    public static synchronized DisplayImageOptions getDefaultOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return options;
    }

    public static DisplayImageOptions getDisplayOptions() {
        return getDefaultOptions();
    }
}
