/*
 * A story as shown in a list: the same seven fields as BubbleInfoBean without the messages,
 * readable both as public fields and through plain getters. Its makeHistory matches
 * BubbleInfoBean's field for field, so a record made from a list entry and one made from the
 * details have the same shape.
 */
package com.peltario.bubble.middleware.model;

import java.io.Serializable;

/**
 * One story of the reactnovellist answer.
 */
public class BubbleStoryBean implements Serializable {

    public String id;
    public String name;
    public String coverurl;
    public String brief;
    public String authorid;
    public String authorname;
    public String categoryid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public String getBrief() {
        return brief;
    }

    public String getAuthorid() {
        return authorid;
    }

    public String getAuthorname() {
        return authorname;
    }

    public String getCategoryid() {
        return categoryid;
    }

    /**
     * A reading record of this story positioned at contentIndex.
     */
    public BubbleHistoryBean makeHistory(int contentIndex) {
        // Every copied field is the list entry's own value, and nothing here checks contentIndex
        // against the story's message count.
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
