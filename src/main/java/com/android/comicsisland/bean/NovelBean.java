/*
 * Five public string fields for one novel, no logic; any of them is null if absent.
 */
package com.android.comicsisland.bean;

/**
 * A novel in a novel section of the shop: id, name, cover, author and summary.
 */
public class NovelBean {

    public String novelid;
    public String name;
    public String coverurl;
    public String author;
    public String summary;
}
