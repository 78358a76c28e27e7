/*
 * Base class for URL image tasks. loadUrl starts the task with one URL, and loadBitmap fetches
 * that URL through ImageLoaderUtil using the injected ImageLoader. showBitmap then passes the
 * result to the subclass's onBitmapLoaded after the parent's handling.
 */
package com.android.comicsisland.imagetask;

import android.graphics.Bitmap;

import com.android.comicsisland.common.AsyncLoadTask;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class AbstractBitmapTask extends AsyncLoadTask<String, Void, Bitmap>{
    
    private ImageLoader imageLoader;
    
    public AbstractBitmapTask(ImageLoader loader){
        this.imageLoader = loader;
    }
    
    @Override
    protected Bitmap loadBitmap(String... urls){
        if (urls != null && urls.length > 0) {
            try {
                // Only urls[0] is loaded; a null or empty array, or any Throwable during the load,
                // including an out-of-memory error, yields null.
                return ImageLoaderUtil.loadBitmap(imageLoader, urls[0], "");
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    protected void showBitmap(Bitmap bitmap){
        // Subclasses get the bitmap only after the parent's showBitmap has run.
        super.showBitmap(bitmap);
        onBitmapLoaded(bitmap);
    }
    
    public abstract void onBitmapLoaded(Bitmap bitmap);
    
    public void loadUrl(String url){
        execute(new String[] { url });
    }

}
