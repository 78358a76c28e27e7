package com.android.comicsisland.bean;

public class GetVcodeBean {
    public String msgno;
}
