/*
 * Serializable holder of a tagged topic. beginindex and length are strings and need parsing before
 * they can index the content.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A topic tagged in a blog's text: the topic id and the range (beginindex, length) of its
 * "#...#" text inside the content. Lists of it go through intents as Serializable.
 */
public class TopicBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String topicid;
    public String beginindex;
    public String length;
    public String topiccontent;
    /** Local: the topic is pinned on the blog. */
    public boolean isTop;

    public TopicBean() {
    }

    public TopicBean(String topicid, String topiccontent) {
        this.topicid = topicid;
        this.topiccontent = topiccontent;
    }

    /**
     * The arguments come in the order length, topicid, beginindex, topiccontent, which differs
     * from the field order. All four are Strings, so a call that swaps two of them still compiles
     * and the order must be checked by hand.
     */
    public TopicBean(String length, String topicid, String beginindex, String topiccontent) {
        this.length = length;
        this.topicid = topicid;
        this.beginindex = beginindex;
        this.topiccontent = topiccontent;
    }
}
