/*
 * Plain holder of a user who can be mentioned. The two-argument constructor fills the id and the
 * screen name and leaves profileimageurl null, while the empty constructor leaves every field to
 * be set one by one.
 */
package com.android.comicsisland.bean;

/**
 * A user that can be mentioned ("@"): id and screen name, from the user search or picked while
 * writing.
 */
public class SearchAtBean {

    public String id;
    public String screenname;
    public String profileimageurl;

    public SearchAtBean() {
    }

    public SearchAtBean(String id, String screenname) {
        this.id = id;
        this.screenname = screenname;
    }
}
