/*
 * Public-field holder; iscollected is a string flag, so compare it with "1" rather than test a
 * boolean.
 */
package com.android.comicsisland.bean;

/** A comic's discussion section: its title, iscollected "1" when the user follows it, and its ad group. */
public class CommunitySectionBean {

    public String sectiontitle;
    public String iscollected;
    public String adgroupid;
}
