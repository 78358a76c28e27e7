package com.android.comicsisland.bean;

public class BuyPartBean {
    public String checked;
    public String enable;
    public String isShow;
    public String list;
    public String partname;
    public String titlename;
    public String titlename1;
}
