/*
 * Called by the splash screen before any image request; it prepares the shared image loader.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Start-up work of the splash screen before it shows images: the shared image loader must be
 * ready (it is set up once; later calls change nothing).
 */
public class SystemInitUtil {

    public static void initSystem(Context context) {
        // Passing the application context means the long-lived loader does not keep the splash
        // activity in memory.
        ImageLoaderUtil.init(context.getApplicationContext());
    }
}
