/*
 * Handles a release that stayed within CLICK_SLOP of its press. It splits the screen width into
 * thirds: the left third goes back a page, the middle toggles the viewer's menu and the right
 * third goes forward. Page turns go through the viewer's commands 117/116, or straight to the
 * host's chapter skips when no viewer is attached. touchDown records the press and touchUp
 * consumes it, so each press is handled at most once.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.cache.ReaderView;

/**
 * Page turning by tapping: a click on the left third of the page goes back a page, on the right
 * two thirds forward.
 */
public class TapTool extends TouchListenerAdapter {

    protected ReaderView host;
    protected int downX;
    protected int downY;
    protected boolean down;

    @Override
    public void setHost(ReaderView host) {
        this.host = host;
    }

    @Override
    public void reset() {
        down = false;
    }

    @Override
    public boolean touchDown(int pointerId, int x, int y) {
        down = true;
        downX = x;
        downY = y;
        return true;
    }

    @Override
    public boolean touchUp(int pointerId, int x, int y) {
        if (!down || host == null) {
            return false;
        }
        // The press is cleared before any check, so a repeated touchUp without a new touchDown
        // returns false.
        down = false;
        if (Math.abs(x - downX) <= ReaderConstants.CLICK_SLOP && Math.abs(y - downY) <= ReaderConstants.CLICK_SLOP) {
            // The thirds come from the full system screen width, not the view's width. Example:
            // width 1080 gives third 360, so x < 360 goes back, 360–719 toggles the menu and x ≥
            // 720 goes forward.
            int third = screenWidth() / 3;
            // Without a viewer, a middle tap does not toggle the menu; it falls through to
            // turn(false) and goes forward.
            if (x >= third && x < 2 * third && host.getHost() != null) {
                // a tap in the middle shows or hides the menu
                host.getHost().setMenuVisible(!host.getHost().settings.isMenuShowing());
                return true;
            }
            return turn(x < third);
        }
        // A movement beyond the slop is not a tap and turns nothing.
        return false;
    }

    /**
     * Turns a page through the viewer (command 117 back, 116 forward), which also moves on to the
     * neighbouring chapter at either end of the text and redraws the page.
     */
    protected boolean turn(boolean back) {
        com.peltario.txtreaderlib.viewer.TextViewer viewer = host.getHost();
        if (viewer == null) {
            // Without a viewer, the chapter-skip result is returned as is and can be false.
            return back ? host.skipToPrevChapter() : host.skipToNextChapter();
        }
        // After dispatching the turn, the viewer's settings are synced. The viewer path always
        // reports the touch as handled.
        viewer.dispatchEvent(back ? 117 : 116, null);
        viewer.syncSettings(false, true);
        return true;
    }

    protected int screenWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public CharSequence getName() {
        return "Text.PanTool";
    }
}
