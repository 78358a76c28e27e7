/*
 * Holds whether bookmarks are shown and how many are kept; the constructor calls reset, so a new
 * object and a reset one are the same.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * Bookmark display settings: whether bookmarks are shown in the text and the most kept.
 */
public final class Bookmarks implements Cloneable {
    public boolean visible;
    public int maxCount;

    public Bookmarks() {
        reset();
    }

    public void reset() {
        visible = true;
        // The cap comes from ViewState.Defaults.MAX_ITEMS.
        maxCount = ViewState.Defaults.MAX_ITEMS;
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
