/*
 * Holds one video section of the recommend page in private fields exposed only through getters. No
 * setter or constructor assigns the fields, so they can only be filled by reflection.
 * vedioviewtype is the one int among them.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A video section of the recommend page: special id, name, icon, layout (vedioviewtype) and videos.
 */
public class VideoTopicBean {

    private String specialid;
    private String name;
    private String icon;
    private int vedioviewtype;
    private List<AnimationDetailBean> vediolist;

    public String getSpecialid() {
        return specialid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getVedioviewtype() {
        return vedioviewtype;
    }

    public List<AnimationDetailBean> getVediolist() {
        // Returns the held list itself, so changes by a caller show in this bean.
        return vediolist;
    }
}
