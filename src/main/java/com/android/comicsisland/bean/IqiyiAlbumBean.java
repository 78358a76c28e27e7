/*
 * Public fields; timeLength and playcnt are text, so a timeLength of "125" must be parsed to show
 * 2 min 5 s.
 */
package com.android.comicsisland.bean;

import java.util.List;

/** A video album of the video list: picture, name, type, play count, length in seconds and its episodes' tv ids. */
public class IqiyiAlbumBean {

    public String picUrl;
    public String albumName;
    public String albumType;
    public String playcnt;
    public String timeLength;
    public List<String> tvIds;
}
