/*
 * Holds the touch options: edge zones for brightness and font size, middle taps, page-turn keys,
 * tap-zone swapping, drag orientation, a pending action and a long-press timeout. The constructor
 * calls reset, so new objects start with everything enabled, zones not swapped, horizontal drags,
 * no pending action and a 500 timeout.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * Touch settings: which screen zones turn pages or adjust values, key page turning and the
 * action waiting for the next tap.
 */
public final class Highlight implements Cloneable {
    /** Dragging along the right edge adjusts brightness. */
    public boolean rightZone;
    /** Dragging along the left edge adjusts the font size (or zoom). */
    public boolean leftZone;
    public boolean rightZoneEnabled;
    public boolean leftZoneEnabled;
    public boolean middleTapEnabled;
    public boolean pageTurnKeysEnabled;
    /** Non-zero swaps the previous/next tap zones. */
    public int invertTapZones;
    /** 0 turns pages by horizontal drags, otherwise by vertical ones. */
    public int orientation;
    /**
     * 0 after reset.
     */
    public int pendingAction;
    /**
     * 500 after reset.
     */
    public long longPressTimeout;

    public Highlight() {
        reset();
    }

    public void reset() {
        rightZone = true;
        leftZone = true;
        rightZoneEnabled = true;
        leftZoneEnabled = true;
        middleTapEnabled = true;
        pageTurnKeysEnabled = true;
        invertTapZones = 0;
        orientation = 0;
        pendingAction = 0;
        longPressTimeout = 500;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
