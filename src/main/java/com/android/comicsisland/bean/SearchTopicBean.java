/*
 * Plain holder of a topic. The two-argument constructor sets the id and the content for a topic
 * picked while writing and leaves blogcount null.
 */
package com.android.comicsisland.bean;

/**
 * A topic from the topic search (or one picked while writing): its id, "#title#" content and
 * blog count.
 */
public class SearchTopicBean {

    public String id;
    public String content;
    public String blogcount;

    public SearchTopicBean() {
    }

    public SearchTopicBean(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
