/*
 * Holds the name and cover URL of one novel in a filtered list.
 */
package com.android.comicsisland.bean.story;

/**
 * A novel of a filtered list: name and cover.
 */
public class StoryFilterListBean {

    public String name;
    public String coverurl;
}
