/*
 * Loads one drawable resource into a GifMovieView, holding both the view and the Context weakly.
 * decodeGif sends a resource that ResourceIds recognises as a GIF to the view with
 * setMovieResWithoutUI and returns null. Any other resource is decoded to a scaled bitmap.
 * displayGif then sets a non-null bitmap on the view, and on null it calls updateMyView instead.
 */
package com.android.comicsisland.imagetask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.ResourceIds;
import com.android.comicsisland.widget.GifMovieView;

import java.lang.ref.WeakReference;

/**
 * 功能：加载GIFBitmap
 */
class GifResourceTask extends AsyncTask<Integer, Void, Bitmap> {

    private final WeakReference<GifMovieView> movieViewRef;

    /**
     * The context is held weakly too, so a task that outlives its screen does not keep that screen
     * alive.
     */
    private final WeakReference<Context> contextRef;

    // 该GIFView解析的显示资源
    private int resourceId = 0;
    
    private int reqWidth;
    
    private int reqHeight;

    public GifResourceTask(Context context, GifMovieView movieView, int reqWidth, int reqHeight) {
        movieViewRef = new WeakReference<GifMovieView>(movieView);
        contextRef = new WeakReference<Context>(context);
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return decodeGif(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        displayGif(result);
    }

    protected Bitmap decodeGif(Integer... params) {
        // Only params[0] is read.
        resourceId = params[0];
        
        Bitmap result = null;

        Context context = contextRef.get();
        
        // A collected context leaves no Resources to check or decode, so the task returns null and
        // displayGif falls to the updateMyView branch.
        if (context == null) {
            return result;
        }

        // 先检查是否是Gif文件
        Resources resources = context.getResources();
        if (ResourceIds.isGifResource(resources, resourceId)) {
            GifMovieView movieView = movieViewRef.get();
            if (movieView != null) {
                movieView.setMovieResWithoutUI(resourceId);
            }
        } else {
            result = ImageUtils.decodeResourceScaled(contextRef.get().getResources(), resourceId, reqWidth, reqHeight);
        }

        return result;
    }

    protected void displayGif(Bitmap result) {
    	if (movieViewRef != null && result != null) {
            GifMovieView imageView = movieViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
    	} else {
    		GifMovieView movieView = movieViewRef.get();
            if (movieView != null) {
                movieView.updateMyView();
            }
    	}
    }
}
