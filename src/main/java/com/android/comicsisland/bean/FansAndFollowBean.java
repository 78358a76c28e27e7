/*
 * Public fields for one listed user; ismonthly is a real boolean, while followstatus and
 * myfollowstatus stay strings, so compare those as text, not as numbers or booleans.
 */
package com.android.comicsisland.bean;

/**
 * A user of a fans or follow list: who they are, followstatus (their relation to the list's
 * owner) and myfollowstatus (whether the current user follows them).
 */
public class FansAndFollowBean {

    public String id;
    public String screenname;
    public String profileimageurl;
    public String signature;
    public String userlevel;
    public String usertype;
    public boolean ismonthly;
    public String followstatus;
    public String myfollowstatus;
}
