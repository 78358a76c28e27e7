/*
 * Holds a whole story as fetched; makeHistory turns it into a BubbleHistoryBean at a given message
 * position, keeping the story fields and dropping the messages.
 */
package com.peltario.bubble.middleware.model;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of one bubble story (reactnovelinfo): the story fields and its messages in reading order.
 */
public class BubbleInfoBean implements Serializable {

    public String id;
    public String name;
    public String coverurl;
    public String brief;
    public String authorid;
    public String authorname;
    public String categoryid;
    /**
     * Positions in this list are what a history record's contentIndex counts.
     */
    public List<Message> contents;

    /**
     * One chat bubble: who speaks, what is said, an optional picture.
     */
    public static class Message implements Serializable {
        public String role;
        public String content;
        public String imageurl;
    }

    /**
     * The strings are shared by reference, and contentIndex is stored as given, with no check
     * against the size of contents.
     */
    public BubbleHistoryBean makeHistory(int contentIndex) {
        BubbleHistoryBean history = new BubbleHistoryBean();
        history.id = id;
        history.name = name;
        history.coverurl = coverurl;
        history.brief = brief;
        history.authorid = authorid;
        history.authorname = authorname;
        history.categoryid = categoryid;
        history.contentIndex = contentIndex;
        return history;
    }
}
