package com.android.comicsisland.bean;

public class DiscussBookListBean {
    public String bigbookid;
    public String bigbookscore;
    public String bookname;
    public String communityid;
    public String communitysectionid;
    public String content;
    public String coverurl;
    public String createtime;
    public String discusstype;
    public String downloadnum;
    public String extendinfo;
    public String gradescore;
    public String id;
    public String isgood;
    public String ispraised;
    public String istop;
    public String keyword;
    public String picurls;
    public String praisenum;
    public String profileimageurl;
    public String replycount;
    public String screenname;
    public String sujectname;
    public String title;
    public String toptype;
    public String userid;
    public String userlevel;
}
