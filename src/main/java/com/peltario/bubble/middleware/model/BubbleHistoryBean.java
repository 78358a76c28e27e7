/*
 * Filled by makeHistory in BubbleInfoBean and BubbleStoryBean, which copy the seven story fields
 * one by one, so a field added here must be added to both.
 */
package com.peltario.bubble.middleware.model;

import java.io.Serializable;

/**
 * A story the user has opened, with the index of the last message read.
 */
public class BubbleHistoryBean implements Serializable {

    public String id;
    public String name;
    public String coverurl;
    public String brief;
    public String authorid;
    public String authorname;
    public String categoryid;
    public int contentIndex;
}
