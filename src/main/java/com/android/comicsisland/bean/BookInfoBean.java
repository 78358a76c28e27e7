package com.android.comicsisland.bean;

public class BookInfoBean {
}
