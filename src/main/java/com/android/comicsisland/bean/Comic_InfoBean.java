/*
 * Mutable holder for one comic's info row, with a getter and setter per column and no checks. mid
 * is an int key, while the other columns are kept as text.
 */
package com.android.comicsisland.bean;

/** A comic's info as the local COMIC_INFO table keeps it. */
public class Comic_InfoBean {

    private int mid;
    private String brief;
    private String author;
    private String subjectname;
    private String keyword;
    /**
     * updatedate stays the text the table stores; nothing here parses or checks its format.
     */
    private String updatedate;

    public int getMid() {
        return mid;
    }

    /**
     * Setters store the value as given, null included, with no validation.
     */
    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }
}
