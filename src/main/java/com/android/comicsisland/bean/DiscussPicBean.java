package com.android.comicsisland.bean;

public class DiscussPicBean {
    public String bigpicture;
    public String height;
    public String pictype;
    public String size;
    public String smallpicture;
    public String width;
}
