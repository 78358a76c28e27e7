package com.peltario.txtreaderlib.viewer.gesture;

import android.content.res.Resources;

/**
 * Touch and scrolling constants of the reader tools.
 */
public class ReaderConstants {

    /** Screen density scale. */
    public static final float SCALE = Resources.getSystem().getDisplayMetrics().density;
    /** Largest finger travel (px) that still counts as a click. */
    public static final int CLICK_SLOP = (int) (10 * SCALE + 0.5f);
    /** Press time (ms) after which a press is a long press. */
    public static final long LONG_PRESS_DELAY = 500L;
    /** Shortest fling animation (ms). */
    public static final long MIN_DURATION = 200L;
}
