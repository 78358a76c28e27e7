/*
 * Shelf row mixing public fields, getters and setters. Ints stay 0 and Strings null until set.
 * Since MID and BIGMID of 0 mark a shelf ad entry, an entry built without setMID and setBIGMID
 * reads as an ad.
 */
package com.android.comicsisland.bean;

/**
 * A comic (or novel, isComic false) on the bookshelf as the MY_COLLECTION table keeps it: comic
 * MID/MNAME, big book BIGMID/BIGMNAME, the last read chapter (CID, CNAME, CLICKPID), the newest
 * chapter (LASTUPCID, UPDATAPARTNAME, LASTUPTIME), UPFLAG > 0 when updated since last read,
 * updateNum new chapters. MID and BIGMID 0 mark a shelf ad entry. isSelected and position are
 * kept by the edit mode.
 */
public class CollectionBean {

    public String AUTHOR;
    public int BIGMID;
    public String BIGMNAME;
    public String CNAME;
    private String LASTSELECT;
    public String LOGOURL;
    public int MID;
    public String MNAME;
    private String READTIME;
    public int UPFLAG;
    /**
     * updateNum is a String count, unlike UPFLAG, which is an int.
     */
    public String updateNum;
    private int CATE;
    private int CID;
    private int CLICKPID;
    private int CNUM;
    public int COMMUNITYSECTIONID;
    public int FIRST;
    private int LASTUPCID;
    private String LASTUPTIME;
    public String PROCESSTYPE;
    private int READMODE;
    private int READWAY;
    public String SUPERSCRIPT;
    public String Score;
    public String UPDATAPARTNAME;
    /**
     * Defaults to false, which means a novel, so comic entries must set it explicitly.
     */
    public boolean isComic;
    /**
     * Both start as false and 0 on every new row.
     */
    public boolean isSelected;
    public int position;

    /**
     * Getters and setters only copy the value and never check or convert it.
     */
    public String getAUTHOR() {
        return AUTHOR;
    }

    public int getBIGMID() {
        return BIGMID;
    }

    public String getBIGMNAME() {
        return BIGMNAME;
    }

    public String getCNAME() {
        return CNAME;
    }

    public String getLASTSELECT() {
        return LASTSELECT;
    }

    public String getLOGOURL() {
        return LOGOURL;
    }

    public int getMID() {
        return MID;
    }

    public String getMNAME() {
        return MNAME;
    }

    public String getREADTIME() {
        return READTIME;
    }

    public int getUPFLAG() {
        return UPFLAG;
    }

    public String getUpdateNum() {
        return updateNum;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    /**
     * Passing 0 here, as with setMID, makes the entry read as a shelf ad entry.
     */
    public void setBIGMID(int BIGMID) {
        this.BIGMID = BIGMID;
    }

    public void setBIGMNAME(String BIGMNAME) {
        this.BIGMNAME = BIGMNAME;
    }

    public void setCATE(int CATE) {
        this.CATE = CATE;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }

    public void setCLICKPID(int CLICKPID) {
        this.CLICKPID = CLICKPID;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    public void setCNUM(int CNUM) {
        this.CNUM = CNUM;
    }

    public void setCOMMUNITYSECTIONID(int COMMUNITYSECTIONID) {
        this.COMMUNITYSECTIONID = COMMUNITYSECTIONID;
    }

    public void setFIRST(int FIRST) {
        this.FIRST = FIRST;
    }

    public void setLASTSELECT(String LASTSELECT) {
        this.LASTSELECT = LASTSELECT;
    }

    public void setLASTUPCID(int LASTUPCID) {
        this.LASTUPCID = LASTUPCID;
    }

    public void setLASTUPTIME(String LASTUPTIME) {
        this.LASTUPTIME = LASTUPTIME;
    }

    public void setLOGOURL(String LOGOURL) {
        this.LOGOURL = LOGOURL;
    }

    public void setMID(int MID) {
        this.MID = MID;
    }

    public void setMNAME(String MNAME) {
        this.MNAME = MNAME;
    }

    public void setPROCESSTYPE(String PROCESSTYPE) {
        this.PROCESSTYPE = PROCESSTYPE;
    }

    public void setREADMODE(int READMODE) {
        this.READMODE = READMODE;
    }

    public void setREADTIME(String READTIME) {
        this.READTIME = READTIME;
    }

    public void setREADWAY(int READWAY) {
        this.READWAY = READWAY;
    }

    public void setSUPERSCRIPT(String SUPERSCRIPT) {
        this.SUPERSCRIPT = SUPERSCRIPT;
    }

    public void setScore(String Score) {
        this.Score = Score;
    }

    /**
     * Setting 0 clears the updated mark, and any positive value sets it.
     */
    public void setUPFLAG(int UPFLAG) {
        this.UPFLAG = UPFLAG;
    }

    public void setUpdateNum(String updateNum) {
        this.updateNum = updateNum;
    }
}
