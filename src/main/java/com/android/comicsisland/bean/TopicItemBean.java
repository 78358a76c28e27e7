/*
 * Plain holder. topicid stays null until the topic is matched, and the position and length are
 * kept as strings.
 */
package com.android.comicsisland.bean;

/**
 * A "#topic#" found while parsing text being written: its position, length, text and (once
 * matched against the searched topics) its id.
 */
public class TopicItemBean {

    public String topicid;
    public String beginindex;
    public String length;
    public String topiccontent;
}
