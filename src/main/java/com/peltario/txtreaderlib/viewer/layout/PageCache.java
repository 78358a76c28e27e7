/*
 * Holds whether rendered pages are cached and how many; reset turns caching on with room for 3,
 * and the constructor runs reset.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * The rendered pages kept for page turning: how many, and whether caching is on.
 */
public final class PageCache implements Cloneable {
    public boolean enabled;
    public int capacity;

    public PageCache() {
        reset();
    }

    public void reset() {
        enabled = true;
        capacity = 3;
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
