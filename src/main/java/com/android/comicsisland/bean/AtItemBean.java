/*
 * Mutable counterpart of AtBean with the same three String fields. Its constructor takes them in a
 * different order: userid first, then beginindex, then length.
 */
package com.android.comicsisland.bean;

/** An @mention found while composing: the user's id, where the mention begins and its length. */
public class AtItemBean {

    public String userid;
    public String beginindex;
    public String length;

    public AtItemBean() {
    }

    public AtItemBean(String userid, String beginindex, String length) {
        this.userid = userid;
        this.beginindex = beginindex;
        this.length = length;
    }
}
