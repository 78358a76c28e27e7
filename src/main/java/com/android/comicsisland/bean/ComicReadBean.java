/*
 * Holds one chapter's read answer in public fields with no logic; the flags and counts stay
 * strings, so readers parse them.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * The read info of a chapter: its pages, iscomplete, the image encryptiontype, and for a locked
 * chapter the wait-for-free seconds (waitsecond) and the chapters given for free (givepartnum).
 */
public class ComicReadBean {

    public List<SourceReadBean> pages;
    public String iscomplete;
    public String encryptiontype;
    /**
     * waitsecond is text, so a caller needing a number of seconds must parse it and handle null or
     * non-numeric text.
     */
    public String waitsecond;
    public String givepartnum;
}
