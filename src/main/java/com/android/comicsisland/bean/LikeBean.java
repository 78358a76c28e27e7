/*
 * Four public strings for one liker, no logic; usertype stays the text received.
 */
package com.android.comicsisland.bean;

/** A user who liked a post or discussion, as the like lists give them. */
public class LikeBean {

    public String userid;
    public String screenname;
    public String profileimageurl;
    public String usertype;
}
