/*
 * Lets the host plug in its own image library: one bitmap load returned directly at a given size,
 * plus sized and unsized ImageView display.
 */
package com.peltario.bubble.middleware.delegate;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image loading supplied by the host app.
 */
public interface ImageLoaderDelegate {

    Bitmap loadBitmap(String path, int width, int height);

    void displayImage(ImageView view, String url, int width, int height);

    void displayImage(ImageView view, String url);
}
