/*
 * Holds a reply's author and text as plain strings.
 */
package com.android.comicsisland.bean;

/**
 * A short reply under a discussion reply: who wrote it and its text.
 */
public class ReplyBean {

    public String screenname;
    public String content;

    public ReplyBean() {
    }

    /**
     * Takes content first and screenname second, the reverse of the field order.
     */
    public ReplyBean(String content, String screenname) {
        this.content = content;
        this.screenname = screenname;
    }
}
