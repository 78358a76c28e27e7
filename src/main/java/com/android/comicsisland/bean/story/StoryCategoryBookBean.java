/*
 * Holds one novel entry of a category, search or topic list, as the list screens read it.
 */
package com.android.comicsisland.bean.story;

/**
 * A novel in a category / search / topic list: bid book id (0 for a plain search word), bn name,
 * fm cover, au author, sm summary, lvct read count.
 */
public class StoryCategoryBookBean {

    public int bid;
    public String bn;
    public String fm;
    public String au;
    public String sm;
    public String lvct;
}
