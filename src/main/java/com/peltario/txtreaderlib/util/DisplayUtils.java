/*
 * Rounds dp times the system display density to the nearest pixel.
 */
package com.peltario.txtreaderlib.util;

import android.content.res.Resources;

/**
 * dp to pixels with the screen density.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
