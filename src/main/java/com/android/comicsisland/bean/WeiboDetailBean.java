/*
 * Holds one community post with its nested forward, comic, novel, picture, mention, topic and
 * extra info objects. The detail screen is opened with it through a bundle. Being Serializable,
 * every nested type it holds must be Serializable too, or putting the bean in a bundle fails at
 * runtime.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The full data of one community post (blog) as the blog detail API gives it; the list screens
 * also build it from a {@link BlogListBean} before opening the detail. type: "1" text, "2" comic
 * (bookinfo), "3" forward (forwardinfo), "4" novel (novelinfo). Flags are "0"/"1" strings.
 * Goes through bundles as Serializable ("bean", "WeiboDetailBean").
 */
public class WeiboDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String typetagid;
    public String type;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String userlevel;
    public String usertype;
    public String isfollow;
    /**
     * A boolean here, unlike the "0"/"1" string flags beside it.
     */
    public boolean ismonthly;
    public String content;
    public String createtime;
    public String score;
    public String goodtype;
    public String toptype;
    public String havelink;
    public String ispraised;
    public String praisecount;
    public String replycount;
    public String forwardcount;
    public String forwardsourceid;
    public BlogItemBean forwardinfo;
    public BookInfoBean bookinfo;
    public BlogListBean.NovelInfoBean novelinfo;
    public ArrayList<WeiboPicUrlBean> picurls;
    public ArrayList<AtBean> ats;
    public ArrayList<TopicBean> topics;
    public ArrayList<ExtendInfoBean> extendinfo;
    /** Ids of the topics this post is pinned on. */
    public String[] topontopic;

    /**
     * Leaves every field at its default, so the bean can be filled field by field.
     */
    public WeiboDetailBean() {
    }
}
