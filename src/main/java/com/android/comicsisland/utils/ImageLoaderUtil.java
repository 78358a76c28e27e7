/*
 * Wraps Universal Image Loader so that image requests can carry a page referer. withReferer copies
 * the display options and stores the referer as the downloader extra. When a request fetches over
 * the network, RefererImageDownloader reads that extra back in createConnection and sends it as a
 * header. The loader must be initialised before loading, so the page-image methods call init
 * themselves when it is not yet set up. Null or empty referers leave the options untouched, and
 * null options fall back to ImageOptions' shared defaults.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image loading through Universal Image Loader. A page's referer travels as the options' extra
 * for the downloader, which sends it as the Referer header (image hosts check it).
 */
public class ImageLoaderUtil {

    /** Sends the request's extra (a referer URL) as its Referer header. */
    public static class RefererImageDownloader extends BaseImageDownloader {

        public RefererImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection conn = super.createConnection(url, extra);
            // Only a non-empty String extra becomes a header; any other extra, or none, leaves the
            // connection as the base downloader built it.
            if (extra instanceof String && !TextUtils.isEmpty((String) extra)) {
                conn.setRequestProperty("Referer", (String) extra);
            }
            return conn;
        }
    }

    /** Sets up the shared loader with the default options and the referer downloader, once. */
    public static void init(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Both the configuration and the downloader get the application context, so the
            // process-wide loader holds no Activity.
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(ImageOptions.getDefaultOptions())
                    .imageDownloader(new RefererImageDownloader(context.getApplicationContext()))
                    .build());
        }
    }

    /** Drops the current loader set-up and starts again with the default one. */
    public static void restoreDefaultLoader(Context context) {
        // destroy comes first so that the isInited check in init lets the new configuration in.
        ImageLoader.getInstance().destroy();
        init(context);
    }

    /** Frees the decoded images held in memory. */
    public static void release(Context context) {
        // The context is not used here; only the in-memory cache is cleared, and the disk cache
        // stays.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    public static void clearMemory(ImageLoader loader) {
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
    }

    private static DisplayImageOptions withReferer(DisplayImageOptions options, String referer) {
        // For example, null options with a null referer return the shared default instance itself,
        // while a referer such as a page URL yields a new options object cloned from the base,
        // with that URL as the extra.
        DisplayImageOptions base = options == null ? ImageOptions.getDefaultOptions() : options;
        if (TextUtils.isEmpty(referer)) {
            return base;
        }
        // cloneFrom keeps every setting of base, so only the downloader extra differs.
        return new DisplayImageOptions.Builder().cloneFrom(base).extraForDownloader(referer).build();
    }

    public static void showPlaceholder(ImageView view, int drawableRes) {
        if (view != null) {
            view.setImageResource(drawableRes);
        }
    }

    public static void displayImage(ImageLoader loader, String url, ImageView view) {
        // No referer is set, so this download sends no Referer header.
        loader.displayImage(url, view, ImageOptions.getDefaultOptions());
    }

    public static void displayImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options) {
        loader.displayImage(url, view, options);
    }

    /** Shows the image in the view, with the referer, telling the listener. */
    public static void loadImage(ImageLoader loader, String url, ImageView view, ImageLoadingListener listener,
                                 String referer) {
        // The options always start from the defaults here, with the referer added when one is
        // given.
        loader.displayImage(url, new ImageViewAware(view), withReferer(null, referer), listener);
    }

    /**
     * Loads an image (a reader page) without a view; the listener gets the bitmap. {@code compressed}
     * says the caller already pointed the URL at the page's compressed copy.
     */
    public static void loadImage(ImageLoader loader, String url, DisplayImageOptions options,
                                 ImageLoadingListener listener, String referer, Context context, boolean compressed) {
        // Initialises the shared loader first when this one is not set up, since Universal Image
        // Loader refuses to load before init.
        if (!loader.isInited()) {
            init(context);
        }
        loader.loadImage(url, withReferer(options, referer), listener);
    }

    /** Shows a reader page in the view, reporting progress; see loadImage for the last arguments. */
    public static void displayPageImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options,
                                        ImageLoadingListener listener, ImageLoadingProgressListener progress,
                                        String referer, Context context, boolean compressed) {
        if (!loader.isInited()) {
            init(context);
        }
        // The progress listener is passed through to the loader along with the referer-bearing
        // options.
        loader.displayImage(url, new ImageViewAware(view), withReferer(options, referer), listener, progress);
    }

    public static void display(ImageLoader loader, String url, ImageView view, DisplayImageOptions options,
                               ImageLoadingListener listener, ImageLoadingProgressListener progress,
                               String referer, Context context, boolean compressed) {
        displayPageImage(loader, url, view, options, listener, progress, referer, context, compressed);
    }

    /** Loads the image synchronously (off the main thread); null on failure. */
    public static Bitmap loadBitmap(ImageLoader loader, String url, String referer) {
        // Blocks the calling thread until the image is decoded and, unlike the page-image methods,
        // does not initialise the loader first.
        return loader.loadImageSync(url, withReferer(null, referer));
    }
}
