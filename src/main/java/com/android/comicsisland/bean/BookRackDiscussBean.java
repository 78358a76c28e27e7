/*
 * There is no no-argument constructor, so every instance comes from the five-argument one. In its
 * arguments title comes before name, and discusscount stays a String.
 */
package com.android.comicsisland.bean;

/**
 * A discussion section of the community's comic list: its id, the section's name, the title of
 * its latest discussion, its cover and how many discussions it has.
 */
public class BookRackDiscussBean {

    public String id;
    public String title;
    public String coverurl;
    public String discusscount;
    public String name;

    public BookRackDiscussBean(String id, String title, String coverurl, String discusscount, String name) {
        this.id = id;
        this.title = title;
        this.coverurl = coverurl;
        this.discusscount = discusscount;
        this.name = name;
    }
}
