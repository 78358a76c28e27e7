package com.android.comicsisland.bean;

public class HistorySearchBean {
    public String author;
    public String bigbookview;
    public String coverurl;
    public String gradescore;
    public String id;
    public String key_name;
    public String keytype;
    public String keyword;
    public String name;
    public String progresstype;
    public String searchtime;
    public String subject_name;
    public String superscript;
}
