package com.android.comicsisland.bean;

public class Comic_InfoBean {
    private String author;
    private String brief;
    private String keyword;
    private int mid;
    private String subjectname;
    private String updatedate;

    public String getAuthor() {
        return author;
    }

    public String getBrief() {
        return brief;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getMid() {
        return mid;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public String getUpdatedate() {
        return updatedate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }
}
