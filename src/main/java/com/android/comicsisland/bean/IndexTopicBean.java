package com.android.comicsisland.bean;

public class IndexTopicBean {
    private String obj;
    private String topicType;

    public String getObj() {
        return obj;
    }

    public String getTopicType() {
        return topicType;
    }
}
