package com.android.comicsisland.bean;

public class AutoBuyBookBean {
    public String OPENAUTO;
    public String bigbookid;
    public String bookname;
}
