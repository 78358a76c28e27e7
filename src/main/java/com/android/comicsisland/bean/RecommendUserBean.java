/*
 * Mixes string flags and counts with one boolean: isfollow is compared with "1", while ismonthly
 * is read directly.
 */
package com.android.comicsisland.bean;

/**
 * A recommended user (talent): profile, badges, counts and the comic the user read lately.
 */
public class RecommendUserBean {

    public String id;
    public String screenname;
    public String profileimageurl;
    public String signature;
    public String userlevel;
    public String usertype;
    /** "1": already followed by the signed-in user. */
    public String isfollow;
    public boolean ismonthly;
    public String fanscount;
    public String blogcount;
    /** The comic the user collected/read lately; null when there is none. */
    public CollectComic collectcomic;

    /**
     * A nested holder of the comic's id and name only.
     */
    public static class CollectComic {
        public String bigbookid;
        public String name;
    }
}
