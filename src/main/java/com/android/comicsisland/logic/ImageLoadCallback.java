/*
 * Receives a decoded bitmap together with the ImageView whose load produced it.
 */
package com.android.comicsisland.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {

    public void onImageLoaded(ImageView imageView, Bitmap bitmap);
}
