/*
 * Holds one comic entry of a list response as string fields, with one helper that tells whether a
 * discount is set.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

/**
 * A comic in a book list / topic / search result as the server's "comicsList" gives it.
 */
public class VisitBookModel {

    public String bigbook_id;
    public String bigbook_name;
    public String bigbook_author;
    public String bigbookview;
    public String coverurl;
    public String bigcoverurl;
    public String brief;
    public String description;
    public String bestdiscuss;
    public String collectcount;
    public String discusscount;
    public String lastpartname;
    public String updatedate;
    /** "0": still updating, otherwise finished. */
    public String progresstype;
    public String superscript;
    public String cornermark;
    /** "1": free for a limited time. */
    public String islimited;
    /** Discount of the comic; empty or "0" when there is none. */
    public String discount;
    /** JSON text with extra display values (cover variants, recommend words). */
    public String extension;
    public String key_name;
    public String authoruserid;
    public String subjectid;
    public String subject_name;
    public String name;
    public String title;
    public String targetmethod;
    public String targetargument;

    /**
     * Both tests are needed: null and "" fail the first and "0" fails the second, while "0.8"
     * passes. Only the exact string "0" is excluded, so "0.0" or " 0" still counts as a discount.
     */
    public boolean hasDisccount() {
        return !TextUtils.isEmpty(discount) && !"0".equals(discount);
    }
}
