/*
 * Holds one post together with the extra list rows built around it. The server's counters and
 * flags are strings, and isLiked, likedCount and replyCount read them, turning missing or
 * malformed values into false or 0. Because it is Serializable, every object its fields reference
 * must also be Serializable for Java serialization of a post to succeed.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One community post (weibo/blog) as the blog list APIs give it. type: "1" text, "2" comic
 * (bookinfo), "3" forward (forwardinfo), "4" novel (novelinfo). Flags from the server are
 * "0"/"1" strings (ispraised, isfollow, havelink, iswonderful, homepagetop). viewType marks the
 * row kind of a mixed list: the server sends "0" with each post; the list screens set other values
 * on the rows they add themselves (recommended users or topics, placeholders, search groups).
 */
public class BlogListBean implements Serializable {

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
     * ismonthly is a real boolean here, unlike the "0"/"1" string flags around it.
     */
    public boolean ismonthly;
    public String content;
    public String createtime;
    public String score;
    public String goodtype;
    public String toptype;
    public String homepagetop;
    public String iswonderful;
    public String havelink;
    public String ispraised;
    public String praisecount;
    public String replycount;
    public String forwardcount;
    public String forwardsourceid;
    public BlogItemBean forwardinfo;
    public BookInfoBean bookinfo;
    public NovelInfoBean novelinfo;
    public ArrayList<WeiboPicUrlBean> picurls;
    public ArrayList<AtBean> ats;
    public ArrayList<TopicBean> topics;
    public ArrayList<ExtendInfoBean> extendinfo;
    public String[] topontopic;
    public List<WeiboListBean> replylist;
    public List<RecommendTopicBean> recommendtopiclist;
    public List<RecommendUserBean> recommenduserlist;

    // Sent by the server ("0", a post); the list screens set it on rows they add themselves.
    public String viewType;
    // Set by the list screens, not sent by the server.
    public boolean hotDiscussFlag;
    public boolean showAttentionText;
    public boolean showRightMore;

    public BlogListBean() {
    }

    /** A list row that shows recommended users instead of a post. */
    public BlogListBean(String viewType, List<RecommendUserBean> recommenduserlist) {
        this.viewType = viewType;
        this.recommenduserlist = recommenduserlist;
    }

    public boolean isLiked() {
        // Only the exact string "1" counts. Null, "0" or any other text reads as not liked, and
        // the constant-first equals never throws on null.
        return "1".equals(ispraised);
    }

    public int likedCount() {
        return toInt(praisecount);
    }

    public int replyCount() {
        return toInt(replycount);
    }

    /**
     * Lenient parse shared by the counters. Null, blank, non-numeric or out-of-int-range text
     * gives 0, and surrounding spaces are trimmed. For example, " 12 " gives 12, while "1.2k"
     * gives 0.
     */
    private static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The novel a type "4" post comes from: bid the book id, bn its name. */
    public static class NovelInfoBean implements Serializable {

        private static final long serialVersionUID = 1L;

        public String bid;
        public String bn;
    }
}
