package com.android.comicsisland.bean;

public class LogConfigBean {
    public String level;
}
