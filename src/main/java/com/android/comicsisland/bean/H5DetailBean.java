package com.android.comicsisland.bean;

public class H5DetailBean {
    public String h5url;
    public String version;
}
