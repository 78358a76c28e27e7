/*
 * Serializable because BlogListBean and BlogItemBean, both Serializable, hold lists of it. The
 * start position and length are Strings and must be parsed before the span is marked.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/** An @mention inside a post's text: userid of the mentioned user, where it begins and how long it is. */
public class AtBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String length;
    public String beginindex;
    public String userid;

    public AtBean(String length, String beginindex, String userid) {
        this.length = length;
        this.beginindex = beginindex;
        this.userid = userid;
    }
}
