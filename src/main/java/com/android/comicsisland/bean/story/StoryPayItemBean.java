/*
 * Holds one cell of the purchase grid; partSize is kept as display text, and enable and checked
 * drive the cell's state.
 */
package com.android.comicsisland.bean.story;

/**
 * One choice of the novel purchase grid: how many chapters to buy (partSize), whether it can be
 * chosen and whether it is the chosen one.
 */
public class StoryPayItemBean {

    public String partSize;
    public boolean enable;
    public boolean checked;
}
