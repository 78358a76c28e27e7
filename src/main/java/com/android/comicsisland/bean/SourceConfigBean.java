/*
 * Holder of one quality level. The two checks compare the level text, so a null or unknown level
 * counts as neither low nor standard, and level "3" is recognised only by elimination.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * One image quality level of the reader's source configuration ("compress" list of the app
 * config): level "1" smooth (low), "2" standard, "3" high; the suffix inserted into page image
 * names for that level; and the screen size band [lowerlimit, upperlimit] (width, height) it suits.
 */
public class SourceConfigBean {

    public String level;
    public String suffix;
    /**
     * The limits are lists of boxed Integers, so a short or null list leaves a bound missing and a
     * reader must check its size first.
     */
    public List<Integer> lowerlimit;
    public List<Integer> upperlimit;

    public boolean isLowQuality() {
        return "1".equals(level);
    }

    public boolean isStanardQuality() {
        return "2".equals(level);
    }
}
