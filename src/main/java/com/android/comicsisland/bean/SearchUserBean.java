/*
 * Plain holder with public string fields. usertype and isfollow are kept as text flags.
 */
package com.android.comicsisland.bean;

/**
 * A user found by the user search.
 */
public class SearchUserBean {

    public String id;
    public String screenname;
    public String profileimageurl;
    public String usertype;
    /** "1": followed by the signed-in user. */
    public String isfollow;
}
