/*
 * Detects a long press on release. touchDown records the time and position and claims the touch.
 * touchUp fires action 1 only if the finger stayed within CLICK_SLOP, at least LONG_PRESS_DELAY
 * passed and the host allows the action.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import com.peltario.txtreaderlib.viewer.cache.ReaderView;

/**
 * Tool of the picture/document views that keeps the pressed point and reports a long press as the
 * host's action 1 (start selection).
 */
public class SelTool extends TouchListenerAdapter {

    public static final int ACTION_START_SELECTION = 1;

    private ReaderView host;
    private long downTime;
    private int downX;
    private int downY;

    @Override
    public void setHost(ReaderView host) {
        this.host = host;
    }

    @Override
    public boolean touchDown(int pointerId, int x, int y) {
        // Wall-clock time; only the difference to the time at release is used.
        downTime = System.currentTimeMillis();
        downX = x;
        downY = y;
        // Claims every press so the matching touchUp also reaches this tool.
        return true;
    }

    @Override
    public boolean touchUp(int pointerId, int x, int y) {
        boolean still = Math.abs(x - downX) <= ReaderConstants.CLICK_SLOP && Math.abs(y - downY) <= ReaderConstants.CLICK_SLOP;
        // The long press is judged only when the finger lifts, so nothing happens while it is
        // still held. A host that refuses action 1 makes the release count as unhandled.
        if (still && host != null && System.currentTimeMillis() - downTime >= ReaderConstants.LONG_PRESS_DELAY
                && host.isActionEnabled(ACTION_START_SELECTION)) {
            host.performAction(ACTION_START_SELECTION);
            return true;
        }
        return false;
    }

    @Override
    public CharSequence getName() {
        return "Text.SelTool";
    }
}
