/*
 * Plain holder of one video list entry, with no logic.
 */
package com.android.comicsisland.bean;

/**
 * A video (anime) in a video list: id, name and cover.
 */
public class VideoCategoryBean {

    public String id;
    public String name;
    public String coverurl;
}
