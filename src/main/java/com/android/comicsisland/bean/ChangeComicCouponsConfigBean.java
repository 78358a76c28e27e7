package com.android.comicsisland.bean;

public class ChangeComicCouponsConfigBean {
    public String codetype;
    public String id;
}
