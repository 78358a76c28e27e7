package com.android.comicsisland.bean;

public class KeyValue {
    // TODO from(String,String)
}
