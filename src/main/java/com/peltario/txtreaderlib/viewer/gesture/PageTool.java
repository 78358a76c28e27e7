/*
 * Adds swipes to TapTool's tap handling. A long, mostly horizontal movement between press and lift
 * turns the page; anything shorter is handed to TapTool.touchUp.
 */
package com.peltario.txtreaderlib.viewer.gesture;

/**
 * Page turning by tapping (as TapTool) or by swiping: a swipe to the left goes forward, to the
 * right back.
 */
public class PageTool extends TapTool {

    @Override
    public boolean touchUp(int pointerId, int x, int y) {
        if (!down || host == null) {
            return false;
        }
        int dx = x - downX;
        int dy = y - downY;
        // A swipe needs more than three times CLICK_SLOP of horizontal travel and more horizontal
        // than vertical travel. A rightward swipe (dx > 0) calls turn(true) and goes back.
        if (Math.abs(dx) > ReaderConstants.CLICK_SLOP * 3 && Math.abs(dx) > Math.abs(dy)) {
            down = false;
            return turn(dx > 0);
        }
        // Shorter or mostly vertical movements go to TapTool, which treats them as a tap, or as
        // nothing if they moved beyond the slop.
        return super.touchUp(pointerId, x, y);
    }

    @Override
    public CharSequence getName() {
        return "page";
    }
}
