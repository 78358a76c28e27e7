/*
 * Plain holder with public string fields and no logic, with one object for each hit of a result
 * page.
 */
package com.android.comicsisland.bean;

/**
 * A keyword search hit: a comic, or a video when updateepisode is set. isfull "1" on the first
 * hit says no more pages remain.
 */
public class SearchKeyWordsBean {

    public String id;
    public String name;
    public String author;
    public String coverurl;
    public String lastpartname;
    public String updateepisode;
    public String isfull;
}
