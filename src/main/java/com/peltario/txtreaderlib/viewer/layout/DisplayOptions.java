package com.peltario.txtreaderlib.viewer.layout;

/**
 * Display toggles plus a scroll style, which reset sets to SCROLL_MODE_0.
 */
public final class DisplayOptions implements Cloneable {

    public static final int SCROLL_MODE_0 = 0;
    public static final int SCROLL_MODE_1 = 1;
    public static final int SCROLL_MODE_2 = 2;

    public boolean enabled;
    public int style;
    public boolean showFooter;
    public boolean fullScreen;
    public boolean autoScroll;
    public int scrollSpeed;

    public DisplayOptions() {
        reset();
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public void reset() {
        enabled = true;
        style = SCROLL_MODE_0;
        showFooter = true;
        fullScreen = false;
        autoScroll = false;
        scrollSpeed = 0;
    }
}
