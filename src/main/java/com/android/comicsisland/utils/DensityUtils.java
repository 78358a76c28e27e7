/*
 * Converts between dp, sp and pixels using the DisplayMetrics of a context's resources. Every dp
 * variant funnels into dip2px(Context, float), and a null context falls back to
 * Resources.getSystem().
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/px conversion by the display density.
 */
public class DensityUtils {

    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = (context == null ? Resources.getSystem() : context.getResources())
                .getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * density + 0.5f);
    }

    /** dp to pixels by the system's display density. */
    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(float dp) {
        return dip2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(null, dp);
    }

    /** Pixels to sp (a text size for TextView.setTextSize). */
    public static float convertSize(Context context, float px) {
        // Divides by scaledDensity, which includes the user's font scale: 42 px at 3.0 gives 14.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
