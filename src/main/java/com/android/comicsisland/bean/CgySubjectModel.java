package com.android.comicsisland.bean;

public class CgySubjectModel {
    public String cover2url;
    public String name;
    public String subjectid;
}
