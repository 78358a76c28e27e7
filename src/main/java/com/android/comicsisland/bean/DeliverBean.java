package com.android.comicsisland.bean;

public class DeliverBean {
    public String createtime;
    public String name;
    public String partname;
}
