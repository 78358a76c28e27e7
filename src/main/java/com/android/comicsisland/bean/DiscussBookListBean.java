/*
 * Public-field holder for one discussion. It implements Serializable with a fixed
 * serialVersionUID; its lists are declared as ArrayList, which is itself serializable, and
 * ExtendInfoBean is too.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A discussion (topic post) of a comic's or circle's discussion area, as the discuss lists and
 * the discuss detail give it; also the comic picked for a new discussion (bigbookid, bookname,
 * coverurl, keyword, sujectname, bigbookscore). Flags are "0"/"1" strings (ispraised, isgood,
 * istop).
 */
public class DiscussBookListBean implements Serializable {

    /**
     * Fixed version id, so serialized copies still read back after compatible field changes;
     * change it only when old copies must be rejected.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String communityid;
    public String communitysectionid;
    public String discusstype;
    public String title;
    public String content;
    public String createtime;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String userlevel;
    public String gradescore;
    /**
     * Counts are kept as the text received, so parse them before doing arithmetic.
     */
    public String praisenum;
    public String replycount;
    public String downloadnum;
    /**
     * These flags are "0"/"1" strings; compare them with "1" and treat null as not set.
     */
    public String ispraised;
    public String isgood;
    public String istop;
    public String toptype;
    public ArrayList<PicUrlBean> picurls;
    public ArrayList<ExtendInfoBean> extendinfo;

    // The comic the discussion is about.
    public String bigbookid;
    public String bookname;
    public String coverurl;
    public String keyword;
    public String sujectname;
    public String bigbookscore;
}
