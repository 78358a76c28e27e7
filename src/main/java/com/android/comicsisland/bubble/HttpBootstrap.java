/*
 * Wires the HTTP and image layers into the bubble middleware. It initializes the shared HTTP
 * client manager, wraps it in an engine-backed helper whose intercept adds a channel query
 * parameter to requests, initializes the image loader singleton, and passes both with the action
 * filter to BubbleMiddleware.init. A static flag makes later calls return without effect.
 */
package com.android.comicsisland.bubble;

import android.content.Context;

import com.android.comicsisland.utils.ChannelUtil;
import com.peltario.bubble.middleware.App;
import com.peltario.bubble.middleware.BubbleMiddleware;
import com.peltario.comic.corehttp.HttpHelper;
import com.peltario.comic.corehttp.Request;
import com.peltario.comic.corehttp.RequestIntercept;
import com.peltario.comic.http.HttpClientEngine;
import com.peltario.comic.httpclient.manager.HttpClientManager;

public class HttpBootstrap {


    /**
     * Set only after every step runs, so an exception midway leaves it false and the next call
     * repeats the whole sequence.
     */
    private static boolean initialized = false;

    public static void init(Context appContext) {
        if (!initialized) {
            HttpClientManager httpClientManager = HttpClientManager.getInstance();
            httpClientManager.init(appContext);

            HttpHelper httpHelper = HttpHelper.create(new HttpClientEngine(appContext, httpClientManager));
            httpHelper.addRequestIntercept(new ChannelRequestIntercept());

            ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance();
            imageLoaderManager.init(appContext);

            BubbleMiddleware.init(httpHelper, imageLoaderManager, new BubbleActionFilter());

            initialized = true;
        }
    }

    public static class ChannelRequestIntercept implements RequestIntercept {

        @Override
        public Object intercept(Object target) {
            // The cast requires the helper to pass Request objects; any other type throws
            // ClassCastException.
            return attachChannel((Request) target);
        }

        public Request attachChannel(Request request) {
            Context context = App.getContext();
            // Without an app context the request goes out unchanged, with no channel parameter.
            if (context != null) {
                request.addQueryParam("channel", ChannelUtil.getChannel(context));
            }
            return request;
        }
    }
}
