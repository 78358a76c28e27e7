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
        down = false;
        if (Math.abs(x - downX) <= ReaderConstants.CLICK_SLOP && Math.abs(y - downY) <= ReaderConstants.CLICK_SLOP) {
            return turn(x < screenWidth() / 3);
        }
        return false;
    }

    protected boolean turn(boolean back) {
        if (back) {
            return host.hasPrevPage() ? host.gotoPrevPage() : host.skipToPrevChapter();
        }
        return host.hasNextPage() ? host.gotoNextPage() : host.skipToNextChapter();
    }

    protected int screenWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public CharSequence getName() {
        return "Text.PanTool";
    }
}
