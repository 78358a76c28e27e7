/*
 * Serializable value holder whose fields are a subset of BlogListBean's. It lacks the per-viewer
 * flags such as ispraised and isfollow, the row fields, and any forwardinfo of its own, so a
 * forward nests only one level deep.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The post inside another post: the original of a forward (BlogListBean.forwardinfo) or the post
 * handed to the repost screen. Same keys as BlogListBean; bookmarks holds the 《book titles》
 * found in content.
 */
public class BlogItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String typetagid;
    public String type;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String userlevel;
    public String content;
    public String createtime;
    public String score;
    public String goodtype;
    public String praisecount;
    public String replycount;
    public String forwardcount;
    public String forwardsourceid;
    public BookInfoBean bookinfo;
    public BlogListBean.NovelInfoBean novelinfo;
    public ArrayList<WeiboPicUrlBean> picurls;
    public ArrayList<AtBean> ats;
    public ArrayList<TopicBean> topics;
    /**
     * Named bookmarks here, while BlogListBean uses extendinfo for the same element type.
     */
    public ArrayList<ExtendInfoBean> bookmarks;
}
