/*
 * Loads one file path into a weakly held GifMovieView. A path that ResourceIds recognises as a GIF
 * is given to the view with setMoviePath. Any other path is decoded to a scaled bitmap, which
 * onPostExecute sets on the view.
 */
package com.android.comicsisland.imagetask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.ResourceIds;
import com.android.comicsisland.widget.GifMovieView;

import java.lang.ref.WeakReference;

/**
 * 加载gif文件，传入gif文件路径
 */
class GifPathTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<GifMovieView> movieViewRef;

    /**
     * Holds the path given to decodeGif; it stays null until the task runs.
     */
    private String moviePath;
    
    private int reqWidth;
    
    private int reqHeight;

    public GifPathTask(GifMovieView movieView, int reqWidth, int reqHeight) {
        movieViewRef = new WeakReference<GifMovieView>(movieView);
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return decodeGif(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        displayBitmap(result);
    }

    protected Bitmap decodeGif(String... params) {
    	moviePath = params[0];
        
        Bitmap result = null;

        // The GIF branch returns null, so displayBitmap does nothing for it and the view keeps the
        // path set by setMoviePath.
        if (ResourceIds.isGifPath(moviePath)) {
            GifMovieView movieView = movieViewRef.get();
            if (movieView != null) {
                movieView.setMoviePath(moviePath);
            }
        } else {
            // reqWidth and reqHeight go to ImageUtils.decodeFileScaled as the target size; a null
            // result leaves the view untouched.
            result = ImageUtils.decodeFileScaled(moviePath, reqWidth, reqHeight);
        }

        return result;
    }

    protected void displayBitmap(Bitmap result) {
        if (movieViewRef != null && result != null) {
            ImageView imageView = movieViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
