/*
 * Public string fields for one scored discussion, no logic; gradescore and replycount stay text,
 * so callers parse them before use.
 */
package com.android.comicsisland.bean;

/** A discussion (comment with a score) in a comic's discussion area. */
public class DiscussDetialBean {

    public String id;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String title;
    public String content;
    public String gradescore;
    public String replycount;
    public String createtime;
}
