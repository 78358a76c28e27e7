/*
 * Holds a page width and height in pixels; the constructor runs reset, so a new object reads 0 × 0
 * until a size is stored.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * The size of the page area in pixels, kept as the view reports it.
 */
public final class PageSize implements Cloneable {
    public int width;
    public int height;

    public PageSize() {
        reset();
    }

    public void reset() {
        width = 0;
        height = 0;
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
