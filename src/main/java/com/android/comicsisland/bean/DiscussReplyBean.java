package com.android.comicsisland.bean;

public class DiscussReplyBean {
    public String content;
    public String createtime;
    public String extendinfo;
    public String id;
    public String position;
    public String profileimageurl;
    public String replyList;
    public String replyscreenname;
    public String replyuserid;
    public String screenname;
    public String toptype;
    public String userid;
    public String userlevel;
}
