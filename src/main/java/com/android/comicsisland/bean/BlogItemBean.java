package com.android.comicsisland.bean;

public class BlogItemBean {
    public String ats;
    public String bookinfo;
    public String bookmarks;
    public String content;
    public String createtime;
    public String forwardcount;
    public String forwardsourceid;
    public String goodtype;
    public String id;
    public String novelinfo;
    public String picurls;
    public String praisecount;
    public String replycount;
    public String score;
    public String screenname;
    public String topics;
    public String type;
    public String typetagid;
    public String userid;
    public String userlevel;
}
