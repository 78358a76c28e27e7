/*
 * Holds one video's detail as string fields, filled both from the server and from the local
 * history and collection tables. Because of this, counts and episode numbers are strings too.
 * readpart is meaningful only for the local copy, and bigbookid links the video to a comic when
 * one exists.
 */
package com.android.comicsisland.bean;

/**
 * A video (anime) as the video detail API gives it, also read back from the local video
 * history/collection tables (readpart: the last episode watched).
 */
public class VideoInfoBean {

    public String id;
    public String name;
    public String level;
    public String sourceurl;
    public String totalepisode;
    public String updatedetail;
    public String updateepisode;
    public String updateinfo;
    public String updatetime;
    public String coververtical;
    public String coverhorizontal;
    public String coverurl;
    public String playcount;
    public String areatype;
    public String videotype;
    public String languagetype;
    /** "0": finished. */
    public String progresstype;
    public String brief;
    public String age;
    /** Comma separated subject names. */
    public String subjects;
    /** The comic of the video, if any, and its latest chapter name. */
    public String bigbookid;
    public String booklastpartname;
    /** Local: last episode watched. */
    public String readpart;
}
