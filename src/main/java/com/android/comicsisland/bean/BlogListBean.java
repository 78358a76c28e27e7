package com.android.comicsisland.bean;

public class BlogListBean {
    private boolean liked;
    public String ats;
    public String bookinfo;
    public String content;
    public String createtime;
    public String extendinfo;
    public String forwardcount;
    public String forwardinfo;
    public String forwardsourceid;
    public String goodtype;
    public String havelink;
    public String homepagetop;
    public String hotDiscussFlag;
    public String id;
    public String isfollow;
    public String ismonthly;
    public String ispraised;
    public String iswonderful;
    public String novelinfo;
    public String picurls;
    public String praisecount;
    public String profileimageurl;
    public String recommendtopiclist;
    public String recommenduserlist;
    public String replycount;
    public String replylist;
    public String score;
    public String screenname;
    public String showAttentionText;
    public String showRightMore;
    public String topics;
    public String topontopic;
    public String toptype;
    public String type;
    public String typetagid;
    public String userid;
    public String userlevel;
    public String usertype;
    public String viewType;

    public boolean isLiked() {
        return liked;
    }
    // TODO likedCount()
    // TODO replyCount()
}
