package com.android.comicsisland.bean;

public class HttpErrorMsg {
    public String otherMsg;
}
