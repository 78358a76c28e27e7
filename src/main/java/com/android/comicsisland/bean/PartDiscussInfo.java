/*
 * A plain data holder; all three values stay strings as received, so callers parse the counts
 * themselves.
 */
package com.android.comicsisland.bean;

/**
 * Praise and discussion counts of a chapter, and whether the user praised it ("1").
 */
public class PartDiscussInfo {

    public String praisenum;
    public String praisestatus;
    public String discussnum;
}
