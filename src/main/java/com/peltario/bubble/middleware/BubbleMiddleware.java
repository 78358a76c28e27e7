/*
 * The host's http helper, an image loader and an action reporter are kept as static state. init
 * replaces all three, sets App's context and resets BubbleManager's data source. Before init, the
 * loader has no delegate and does nothing, and the reporter is not on the event bus.
 */
package com.peltario.bubble.middleware;

import android.widget.ImageView;

import com.peltario.bubble.middleware.delegate.ActionFilter;
import com.peltario.bubble.middleware.delegate.ImageLoaderDelegate;
import com.peltario.bubble.middleware.report.ActionReporter;
import com.peltario.comic.corehttp.HttpHelper;

/**
 * Entry of the bubble-story module: the host gives it its http helper, image loader and action
 * filter once at start.
 */
public class BubbleMiddleware {

    private static HttpHelper httpHelper;
    private static ImageLoader imageLoader = new ImageLoader(null);
    private static ActionReporter actionReporter = new ActionReporter(null);

    public static synchronized void init(HttpHelper helper, ImageLoaderDelegate delegate, ActionFilter filter) {
        httpHelper = helper;
        // The context is taken only when the helper and its engine are non-null, so otherwise any
        // earlier context stays.
        if (helper != null && helper.getEngine() != null) {
            App.setContext(helper.getEngine().getContext());
        }
        // Dropping the cached data source makes the next getDataSource build one with this helper.
        BubbleManager.init(helper);
        imageLoader = new ImageLoader(delegate);
        // Unregistering the previous reporter first leaves a single reporter from this class on
        // the bus even if init runs again.
        if (BubbleManager.getEventBus().isRegistered(actionReporter)) {
            BubbleManager.getEventBus().unregister(actionReporter);
        }
        actionReporter = new ActionReporter(filter);
        BubbleManager.getEventBus().register(actionReporter);
    }

    public static HttpHelper getHttpHelper() {
        return httpHelper;
    }

    public static ActionReporter getActionReporter() {
        return actionReporter;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Image loading for the bubble screens, done by the host's delegate.
     */
    public static class ImageLoader {
        private final ImageLoaderDelegate delegate;

        ImageLoader(ImageLoaderDelegate delegate) {
            this.delegate = delegate;
        }

        public void loadImage(ImageView view, String url) {
            // Does nothing without a delegate or view; the url is passed to the delegate
            // unchanged.
            if (delegate != null && view != null) {
                delegate.displayImage(view, url);
            }
        }

        public void loadImage(ImageView view, String url, int width, int height) {
            if (delegate != null && view != null) {
                delegate.displayImage(view, url, width, height);
            }
        }

        public ImageLoaderDelegate getDelegate() {
            return delegate;
        }
    }
}
