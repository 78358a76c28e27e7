/*
 * Read-only layout spec for one text, with getters but no setters or constructor, so the values
 * are filled from outside one field at a time. Missing values read as null, 0 or false. x, y and
 * width are ints, while size and lineSpacing are floats.
 */
package com.android.comicsisland.bean;

/**
 * A text placed on a share picture: content ("%" marks line breaks), position, width, size,
 * colour ("#rrggbb"), line spacing and bold.
 */
public class ShareTextBean {

    private String content;
    private int x;
    private int y;
    private int width;
    private float size;
    private String color;
    private float lineSpacing;
    private boolean bold;

    public String getContent() {
        return content;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public float getSize() {
        return size;
    }

    /**
     * The colour stays text and must be parsed into a colour int before it is drawn.
     */
    public String getColor() {
        return color;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public boolean getBold() {
        return bold;
    }
}
