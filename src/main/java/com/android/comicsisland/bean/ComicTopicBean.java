/*
 * Read-only holder for one store topic; the fields are private and only have getters, so the class
 * gives no way to change them once filled.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A comic topic of the store home: its special (topic) id, name and icon for the header, the
 * comics (comicslist) and how they are laid out (comicsviewtype).
 */
public class ComicTopicBean {

    private String specialid;
    private String name;
    private String icon;
    private int comicsviewtype;
    private List<VisitBookModel> comicslist;

    public String getSpecialid() {
        return specialid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getComicsviewtype() {
        return comicsviewtype;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it change the topic; it is null if
     * never set.
     */
    public List<VisitBookModel> getComicslist() {
        return comicslist;
    }
}
