package com.android.comicsisland.bean;

public class AtItemBean {
    public String beginindex;
    public String length;
    public String userid;
}
