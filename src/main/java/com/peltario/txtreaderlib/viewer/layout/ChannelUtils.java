/*
 * Holds four ARGB theme colours for selections, bookmarks and text. The constructor runs reset, so
 * new objects start with the reset colours, and clone gives an independent copy.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * The selection and bookmark colours of a theme.
 */
public final class ChannelUtils implements Cloneable {
    public int selectedBackground;
    public int selectedText;
    public int markBackground;
    public int textColor;

    public ChannelUtils() {
        reset();
    }

    public void reset() {
        // The background colours carry alpha 0x66, so text beneath stays visible; the text colours
        // are opaque.
        selectedBackground = 0x664a90e2;
        selectedText = 0xff000000;
        markBackground = 0x66ffd54f;
        textColor = 0xffe53935;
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
