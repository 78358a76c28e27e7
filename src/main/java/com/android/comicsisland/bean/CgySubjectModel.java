/*
 * Three Strings, and the cover image is read from cover2url, not coverurl.
 */
package com.android.comicsisland.bean;

/** A subject (genre) tile in the category screen: its id, name and cover (cover2url). */
public class CgySubjectModel {

    public String subjectid;
    public String name;
    public String cover2url;
}
