/*
 * Starts background tasks that load either a resource ID or a file path into a GifMovieView. For
 * input that ResourceIds does not recognise as a GIF, the view first gets an AsyncDrawable built
 * from the placeholder field and bound to the new task. GIF input skips that step and goes
 * straight to the task. Each load method also stores the context's Resources in the resources
 * field used for that check.
 */
package com.android.comicsisland.imagetask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.comicsisland.utils.ResourceIds;
import com.android.comicsisland.widget.GifMovieView;

public class GifImageLoader {

    protected Resources resources;

    private Bitmap placeholder;

    public void loadGifResource(Context cxt, int resId, GifMovieView imageView,// gifView
            int reqWidth, int reqHeight) {// gifview的宽高
        // prepareGifTask always returns true, so this branch runs on every call.
        if (GifImageLoader.prepareGifTask(cxt, resId, imageView, reqWidth,
                reqHeight)) {
            GifResourceTask task = new GifResourceTask(cxt, imageView,
                    reqWidth, reqHeight);
            resources = cxt.getResources();

            if (!ResourceIds.isGifResource(this.resources, resId)) {
                imageView.setImageDrawable(new AsyncDrawable(resources,
                        placeholder, task));
            }

            task.execute(resId);
        }
    }

    public void loadGifPath(Context cxt, String path, GifMovieView imageView,
            int maxSize, int reqHeight) {
        // maxSize is handed to GifPathTask as its requested width, while reqHeight keeps its
        // meaning.
        GifPathTask task = new GifPathTask(imageView, maxSize, reqHeight);
        resources = cxt.getResources();

        // This is the same path check GifPathTask makes, so a GIF path gets no AsyncDrawable and
        // is given to the view as a movie instead.
        if (!ResourceIds.isGifPath(path)) {
            imageView.setImageDrawable(new AsyncDrawable(resources, placeholder,
                    task));
        }

        task.execute(path);
    }

    /**
     * 检查是否可以将Gif加载到指定GifMovieView
     * 
     * @param cxt
     *            应用上下文
     * @param resId
     *            Gif资源ID
     * @param imageView
     *            指定的GifMovieView
     * @param reqWidth
     *            显示宽度
     * @param reqHeight
     *            显示高度
     * @return 始终为true
     */
    public static boolean prepareGifTask(Context cxt, int resId,
            GifMovieView imageView, int reqWidth, int reqHeight) {
        new GifResourceTask(cxt, imageView, reqWidth, reqHeight);
        return true;
    }

    /**
     * 获取GifTask
     * 
     * @param imageView
     * @return
     */
    private static GifResourceTask getGifTask(GifMovieView imageView) {
        // Returns the resource task bound to the view's current drawable, or null when the view is
        // null or its drawable is not an AsyncDrawable.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getGifTask();
            }
        }
        return null;
    }
}
