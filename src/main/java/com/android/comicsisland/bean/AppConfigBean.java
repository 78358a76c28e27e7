package com.android.comicsisland.bean;

public class AppConfigBean {
    public String jsonvalue;
    public String value;
}
