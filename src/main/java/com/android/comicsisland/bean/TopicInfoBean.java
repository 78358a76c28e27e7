/*
 * Serializable holder of a topic, with serialVersionUID fixed at 1. Serializing the whole object
 * needs every field to be serializable, and admin qualifies because it is an ArrayList of the
 * Serializable TopicAdmin. The field name discription keeps the key's spelling.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic (circle) as the topic info API gives it: id, "#title#" content, cover, description
 * (key "discription"), counts, its comic, flags (ispause "0" open, iscollected "1") and its
 * managers. Sent to the topic data screen as Serializable ("TopicInfoBean").
 */
public class TopicInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String content;
    public String coverurl;
    public String discription;
    public String blogcount;
    public String totalreadcount;
    public String bigbookid;
    public String ispause;
    public String iscollected;
    public ArrayList<TopicAdmin> admin;
}
