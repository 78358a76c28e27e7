/*
 * The empty constructor leaves every field null. The other two set only id, content and,
 * optionally, isTop, leaving the cover and counts null.
 */
package com.android.comicsisland.bean;

/**
 * A topic (community circle) as the recommended / searched topic lists give it: id, its
 * "#title#" content, cover and counts. Also used locally for the pin/remove topic menu, where
 * isTop says the topic is pinned.
 */
public class RecommendTopicBean {

    public String id;
    public String content;
    public String coverurl;
    public String blogcount;
    public String dailyblogcount;
    public String totalreadcount;
    /** Local: the topic is pinned on the blog. */
    public boolean isTop;

    public RecommendTopicBean() {
    }

    /**
     * isTop stays false here.
     */
    public RecommendTopicBean(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public RecommendTopicBean(String id, String content, boolean isTop) {
        this.id = id;
        this.content = content;
        this.isTop = isTop;
    }
}
