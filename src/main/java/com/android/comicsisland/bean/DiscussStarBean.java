/*
 * Public fields for an outgoing scored discussion; gradescore is a float as the rating bar gives
 * it, with no rounding here.
 */
package com.android.comicsisland.bean;

/** A scored discussion being sent: the user (uid), the comic, the score from the rating bar, title and text. */
public class DiscussStarBean {

    public String uid;
    public String bigbookid;
    public float gradescore;
    public String title;
    public String content;
}
