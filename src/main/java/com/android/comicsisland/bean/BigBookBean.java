package com.android.comicsisland.bean;

public class BigBookBean {
    public String authoruserid;
    public String bigbook_author;
    public String bigbook_brief;
    public String bigbook_id;
    public String bigbook_name;
    public String bigbookview;
    public String booklevel;
    public String buytype;
    public String chargetype;
    public String communitysectionid;
    public String coverurl;
    public String currentprice;
    public String discusscount;
    public String extension;
    public String gradescore;
    public String monthtype;
    public String progresstype;
    public String source;
    public String status;
    public String subject_name;
    public String superscript;
    public String updatedetail;
    public String vedioid;
    public String wonderfuldiscusscount;
    // TODO hasNewSource(BigBookBean)
}
