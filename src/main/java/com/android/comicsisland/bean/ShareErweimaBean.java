/*
 * Read-only holder with getters but no setters or constructor, so code in this class never sets
 * the fields. A field left unfilled reads as null or 0.
 */
package com.android.comicsisland.bean;

/**
 * A QR code placed on a share picture: the url it encodes, its position and size (px).
 */
public class ShareErweimaBean {

    private String erweimaUrl;
    private int x;
    private int y;
    private int width;
    private int height;

    public String getErweimaUrl() {
        return erweimaUrl;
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

    public int getHeight() {
        return height;
    }
}
