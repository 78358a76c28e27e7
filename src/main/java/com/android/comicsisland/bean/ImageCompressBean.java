package com.android.comicsisland.bean;

public class ImageCompressBean {
    public String defaultlevel;
    public String lowerlimit;
    public String upperlimit;
    public String wifilevel;
}
