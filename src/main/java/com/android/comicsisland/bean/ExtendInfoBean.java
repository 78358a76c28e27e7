package com.android.comicsisland.bean;

public class ExtendInfoBean {
    public String BigBookId;
    public String Index;
    public String Length;
    public String name;
}
