/*
 * Adapts Universal Image Loader to the bubble middleware's image delegate. A lazily created
 * singleton holds shared display options (disk caching, power-of-two downsampling, RGB_565
 * bitmaps). init must run before any load, because it configures the process-wide ImageLoader with
 * a 200 MB disk cache under external storage, a weak-reference memory cache and a two-thread FIFO
 * queue. Images are then fetched synchronously by loadBitmap or shown asynchronously in an
 * ImageView by displayImage.
 */
package com.android.comicsisland.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.peltario.bubble.middleware.delegate.ImageLoaderDelegate;

import java.io.File;

public class ImageLoaderManager implements ImageLoaderDelegate {

    private DisplayImageOptions displayOptions;
    private Context context;

    /**
     * The holder class is initialized on the first getInstance call, so the instance is built
     * then, and JVM class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    }

    public ImageLoaderManager() {
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    public static ImageLoaderManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context instead of the caller's, so an activity passed in is not
        // retained.
        this.context = context.getApplicationContext();
        initImageLoader(this.context);
    }

    public void initImageLoader(Context context) {
        File target = new File(Environment.getExternalStorageDirectory() + "/VisitActivity/cache");
        if (target != null && !target.exists()) {
            target.mkdirs();
        }

        try {
            // The ImageLoader is global; if it was already configured elsewhere, this
            // configuration is skipped and the earlier settings stay.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.NORM_PRIORITY - 3).threadPoolSize(2)
                        .denyCacheImageMultipleSizesInMemory()// 是否禁止在内存中缓存多种size图片。
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .discCache(new TotalSizeLimitedDiscCache(target, 200 * 1024 * 1024))// 缓存容量200MB
                        .memoryCache(new WeakMemoryCache()).tasksProcessingOrder(QueueProcessingType.FIFO).build();
                ImageLoader.getInstance().init(config);
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so init returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap loadBitmap(String path, int width, int height) {
        Bitmap bitmap;
        // Example: 300 by 0 fails the check, so the image loads with no target size; both sides
        // must be positive for a sized decode.
        if (width > 0 && height > 0) {
            ImageSize imageSize = new ImageSize(width, height);
            bitmap = ImageLoader.getInstance().loadImageSync(path, imageSize);
        } else {
            bitmap = ImageLoader.getInstance().loadImageSync(path);
        }
        return bitmap;
    }

    @Override
    public void displayImage(ImageView view, String url, int width, int height) {
        if (width <= 0 && height <= 0) {
            displayImage(view, url);
        } else {
            displayImage(view, url);
        }
    }

    @Override
    public void displayImage(ImageView view, String url) {
        // The null listener means no load callbacks, and the shared displayOptions apply to every
        // view.
        ImageLoader.getInstance().displayImage(url, view, displayOptions, null);
    }
}
