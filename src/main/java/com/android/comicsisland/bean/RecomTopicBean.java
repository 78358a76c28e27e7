/*
 * A read-only section record with getters only. reviewtype and retype are ints that choose the
 * section's layout.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A recommended specials section of the recommend page: name, icon, layout (reviewtype, retype)
 * and its specials.
 */
public class RecomTopicBean {

    private String name;
    private String icon;
    private int reviewtype;
    private int retype;
    private List<TopBean> speciallist;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getReviewtype() {
        return reviewtype;
    }

    public int getRetype() {
        return retype;
    }

    /**
     * Returns the stored list itself, so changes made to it show in this bean.
     */
    public List<TopBean> getSpeciallist() {
        return speciallist;
    }
}
