package com.android.comicsisland.bean;

public class AtBean {
    public String beginindex;
    public String length;
    public String userid;
}
