/*
 * Each binding field holds one of the ACTION_* codes. A fresh instance has every binding at
 * ACTION_NONE and zoom off until reset runs, which the ReaderSettings constructor does.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Actions bound to gestures (swipes, taps, long press) on a text page.
 */
public class GestureSettings {
    public static final int ACTION_NONE = 0;
    public static final int ACTION_NEXT_PAGE = 1;
    public static final int ACTION_PREV_PAGE = 2;
    public static final int ACTION_MENU = 3;

    public int leftToRight;
    public int topToBottom;
    public int showMenu;
    public int click;
    public int longClick;
    public int clickInterval;
    public int leftTopToLeftBottom;
    public int rightTopToRightBottom;
    public boolean multiTouchZoom;

    /** Back to the default bindings. */
    public void reset() {
        leftToRight = ACTION_PREV_PAGE;
        topToBottom = ACTION_NEXT_PAGE;
        showMenu = ACTION_MENU;
        click = ACTION_NEXT_PAGE;
        longClick = ACTION_NONE;
        // clickInterval is a plain number, not an ACTION_* code.
        clickInterval = 300;
        leftTopToLeftBottom = ACTION_PREV_PAGE;
        rightTopToRightBottom = ACTION_NEXT_PAGE;
        multiTouchZoom = true;
    }
}
