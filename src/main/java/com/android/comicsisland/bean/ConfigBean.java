package com.android.comicsisland.bean;

public class ConfigBean {
    private String content;
    private String key;

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }
}
