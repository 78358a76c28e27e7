package com.android.comicsisland.bean;

public class CheckBean {
    public String info;
}
