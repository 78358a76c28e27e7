package com.peltario.bubble.middleware;

import android.content.Context;

/**
 * Holds the application context for the bubble middleware; BubbleMiddleware.init sets it from the
 * http engine it is given.
 */
public class App {

    private static Context context;

    public static void setContext(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }
}
