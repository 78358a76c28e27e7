/*
 * A BitmapDrawable that also holds a weak reference to the task loading an image into its view, so
 * a view's drawable can lead back to its task without keeping the task alive. Each constructor
 * fills one reference and leaves the other null, so only the getter that matches the constructor
 * used may be called.
 */
package com.android.comicsisland.imagetask;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 功能：ImageView的图像被设为AsyncDrawable，
 * 它格式化这个具有当前绑定这张图像的任务的弱引用的BitmapDrawable
 */
class AsyncDrawable extends BitmapDrawable {
    private WeakReference<GifResourceTask> gifTaskRef;

    private WeakReference<GifPathTask> bitmapTaskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, GifResourceTask task) {
        super(res, bitmap);
        gifTaskRef = new WeakReference<GifResourceTask>(task);
    }

    public AsyncDrawable(Resources res, Bitmap bitmap, GifPathTask task) {
        super(res, bitmap);
        bitmapTaskRef = new WeakReference<GifPathTask>(task);
    }

    public GifResourceTask getGifTask() {
        // Returns null once the task has been garbage-collected.
        return gifTaskRef.get();
    }

    public GifPathTask getBitmapTask() {
        return bitmapTaskRef.get();
    }
}
