package com.android.comicsisland.bean;

public class BookListBean {
    public String books;
    public String ok;

    public static class ZhuiShuBean {
    }
}
