/*
 * Three public strings; blogcount is text, so parse it before showing or comparing counts.
 */
package com.android.comicsisland.bean;

/** A hot topic: its id, its text (content) and how many posts it has. */
public class HotTopicBean {

    public String id;
    public String content;
    public String blogcount;
}
