package com.android.comicsisland.bean;

public class HotTopicBean {
    public String blogcount;
    public String content;
    public String id;
}
