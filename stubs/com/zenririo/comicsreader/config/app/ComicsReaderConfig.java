// Stand-in for com.zenririo.comicsreader.config.app.ComicsReaderConfig (comic page reader library):
// prepares the image loader the reader shows pages with, and frees its memory cache on request.
package com.zenririo.comicsreader.config.app;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ComicsReaderConfig {

    private static Context appContext;

    public static void initComicsReader(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static void clearMemoryCaches() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    public static void TrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clearMemoryCaches();
        }
    }
}
