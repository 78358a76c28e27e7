/*
 * Holds one reply of a blog's reply list, and can nest the reply it answers through sourcereply,
 * itself a WeiboListBean. Three constructors cover the cases: an empty one for replies filled from
 * the server, one for the placeholder row, and one for the user's own reply shown at once.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reply of a blog's reply list. sourcereply is the reply it answers ("Reply@name:..." text),
 * bookmarks the book titles marked in its content. A reply with id "-1" is the user's own, shown
 * before the server has it; isSofa marks the "no replies yet" row.
 */
public class WeiboListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String blogid;
    public String type;
    public String typetagname;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String userlevel;
    public String usertype;
    public String content;
    public String createtime;
    public String havelink;
    public String ispraised;
    public String iswonderful;
    public String praisecount;
    /**
     * The same type nests here, so a chain of answered replies is serialized recursively along
     * with this one.
     */
    public WeiboListBean sourcereply;
    public ArrayList<WeiboPicUrlBean> picurls;
    public ArrayList<AtBean> ats;
    public ArrayList<TopicBean> topics;
    public ArrayList<ExtendInfoBean> bookmarks;
    /** Local: the placeholder row shown when there are no replies. */
    public boolean isSofa;

    public WeiboListBean() {
    }

    public WeiboListBean(boolean isSofa) {
        // Every other field stays null, so code showing the row must check isSofa before reading
        // them.
        this.isSofa = isSofa;
    }

    /** The user's own new reply, shown at once. */
    public WeiboListBean(String userid, String profileimageurl, String content, String screenname,
                         ArrayList<AtBean> ats, ArrayList<TopicBean> topics, ArrayList<WeiboPicUrlBean> picurls) {
        // "-1" marks the reply as local; blogid, createtime and praisecount stay null here.
        this.id = "-1";
        this.userid = userid;
        this.profileimageurl = profileimageurl;
        this.content = content;
        this.screenname = screenname;
        this.ats = ats;
        this.topics = topics;
        this.picurls = picurls;
    }
}
