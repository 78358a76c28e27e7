/*
 * Public fields for one notice, no logic. Compare idtype with the string "1" to tell a blog notice
 * from a reply one. blogdata and replydata are separate objects and either is null when the notice
 * lacks it, and the extendinfo ranges index into the reply's text.
 */
package com.android.comicsisland.bean;

import java.util.ArrayList;

/**
 * A notice of the message rings (mentions, replies, praises): who (userid, screenname, avatar,
 * usertype), when, on what (idtype "1" the user's blog, otherwise a reply), the blog (blogdata)
 * and the reply (replydata). extendinfo holds the book titles marked in the reply text.
 */
public class NoticeInfoBean {

    public String id;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String usertype;
    public String createtime;
    public String idtype;
    public BlogItemBean blogdata;
    public BlogItemBean replydata;
    public ArrayList<ExtendInfoBean> extendinfo;
}
