/*
 * Plain holder. coverurl and coverurl3 are two separate cover urls of the same topic.
 */
package com.android.comicsisland.bean;

/**
 * A special topic (comic collection) of the topic lists: id, name, covers and collect count.
 */
public class TopBean {

    public String specialid;
    public String name;
    public String coverurl;
    public String coverurl3;
    public String collectcount;
}
