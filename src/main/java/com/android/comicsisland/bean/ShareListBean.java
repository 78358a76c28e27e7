/*
 * Plain holder with public string fields. createtime is kept as text, and type and status are
 * string codes, so any check on them must compare strings.
 */
package com.android.comicsisland.bean;

/**
 * A friend who came through the user's share: who (userid of the sharer, inviteeid / inviteeip of
 * the friend, profile), how (type "1" login, "2" read, else invited), the comic shared, when, and
 * the reward status ("1" can be taken, "2" taken).
 */
public class ShareListBean {

    public String userid;
    public String inviteeid;
    public String inviteeip;
    public String screenname;
    public String profileimageurl;
    public String createtime;
    public String type;
    public String bigbookname;
    public String status;
}
