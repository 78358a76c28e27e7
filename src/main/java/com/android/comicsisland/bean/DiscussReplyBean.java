/*
 * Public fields for one reply floor, no logic; position and toptype stay text. replyList nests
 * ReplyBean answers under this floor, and the extendinfo ranges index into content.
 */
package com.android.comicsisland.bean;

import java.util.ArrayList;

/**
 * A reply (floor) of a discussion: who wrote it, its text with the 《book titles》 marked
 * (extendinfo), its floor number (position), toptype ("0" normal, "2" stuck on top), the user it
 * answers (replyuserid, replyscreenname) and the replies made to it (replyList).
 */
public class DiscussReplyBean {

    public String id;
    public String userid;
    public String screenname;
    public String profileimageurl;
    public String userlevel;
    public String content;
    public String createtime;
    public String position;
    /**
     * Compare toptype with the string "2" to find stuck replies; it is not a number here.
     */
    public String toptype;
    public String replyuserid;
    public String replyscreenname;
    public ArrayList<ExtendInfoBean> extendinfo;
    public ArrayList<ReplyBean> replyList;
}
