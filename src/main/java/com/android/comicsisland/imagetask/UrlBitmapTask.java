/*
 * Loads the first of the given URLs into a Bitmap through ImageLoaderUtil with the injected
 * ImageLoader; loadUrl starts it for a single URL, and the class adds no callback for the result.
 */
package com.android.comicsisland.imagetask;

import android.graphics.Bitmap;

import com.android.comicsisland.common.AsyncLoadTask;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UrlBitmapTask extends AsyncLoadTask<String, Void, Bitmap> {
    
    private ImageLoader imageLoader;
    
    public UrlBitmapTask(ImageLoader loader){
        this.imageLoader = loader;
    }
    
    @Override
    protected Bitmap loadBitmap(String... urls){
        if (urls != null && urls.length > 0) {
            try {
                // A null or empty URL array, or any Throwable during the load, yields null.
                return ImageLoaderUtil.loadBitmap(imageLoader, urls[0], "");
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public void loadUrl(String url){
        // The URL is wrapped in a one-element array, so only that URL is loaded.
        execute(new String[] { url });
    }

}
