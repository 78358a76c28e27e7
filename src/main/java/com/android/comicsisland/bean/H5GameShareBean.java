package com.android.comicsisland.bean;

public class H5GameShareBean {
    public String coverUrl;
    public String shareContent;
    public String shareTitle;
    public String shareUrl;
}
