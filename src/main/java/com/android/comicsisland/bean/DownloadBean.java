/*
 * Mutable row for one chapter of the download tables; columns are kept as strings except
 * selectStates and CNUM, which are ints. Most columns are public and also have accessors, while
 * CID_TOTAL, POSTXT, TOTCOUNT, CSIZE and POS are private and reached only through the methods
 * below. selectStates carries the edit screens' tick.
 */
package com.android.comicsisland.bean;

/**
 * A downloaded (or queued) chapter of a comic as the download tables keep it: comic MID/MNAME,
 * chapter CID/CNAME, STATUS of the download, pages PAGESUM and currpage done; selectStates 1
 * when ticked in the edit screens.
 */
public class DownloadBean {

    public String BIGBOOKID;
    public String CID;
    private String CID_TOTAL;
    public String CNAME;
    public String ICON_RUL;
    public String MID;
    public String MNAME;
    /**
     * PAGESUM and currpage are text, so showing progress such as 12 of 30 pages means parsing
     * both; either is null until it is set.
     */
    public String PAGESUM;
    private String POSTXT;
    public String STATUS;
    /**
     * 1 means ticked; 0, the int default, means not ticked, so a new bean starts unticked.
     */
    public int selectStates;
    private String TOTCOUNT;
    /**
     * CNUM is an int, 0 until setCNUM is called.
     */
    public int CNUM;
    private String CSIZE;
    public String CUR_UPDATE_CID;
    private String POS;
    public String PROCESSTYPE;
    public String CHAREGTTYPE;
    public String UPDATACNAME;
    public String currpage;

    /**
     * Getters return the stored value unchanged, null if never set; the public fields and their
     * accessors share the same storage, so either path sees the other's writes.
     */
    public String getBIGBOOKID() {
        return BIGBOOKID;
    }

    public String getCID() {
        return CID;
    }

    public String getCID_TOTAL() {
        return CID_TOTAL;
    }

    public String getCNAME() {
        return CNAME;
    }

    public String getICON_RUL() {
        return ICON_RUL;
    }

    public String getMID() {
        return MID;
    }

    public String getMNAME() {
        return MNAME;
    }

    public String getPAGESUM() {
        return PAGESUM;
    }

    public String getPOSTXT() {
        return POSTXT;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public int getSelectStates() {
        return selectStates;
    }

    /**
     * Use 1 for ticked and 0 for not; no other value is checked or rejected here.
     */
    public void setSelectStates(int selectStates) {
        this.selectStates = selectStates;
    }

    public String getTOTCOUNT() {
        return TOTCOUNT;
    }

    /**
     * Setters store values as given with no checks; CUR_UPDATE_CID, PROCESSTYPE and the other text
     * columns keep whatever the caller supplies.
     */
    public void setBIGBOOKID(String BIGBOOKID) {
        this.BIGBOOKID = BIGBOOKID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setCID_TOTAL(String CID_TOTAL) {
        this.CID_TOTAL = CID_TOTAL;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    public void setCNUM(int CNUM) {
        this.CNUM = CNUM;
    }

    public void setCSIZE(String CSIZE) {
        this.CSIZE = CSIZE;
    }

    public void setCUR_UPDATE_CID(String CUR_UPDATE_CID) {
        this.CUR_UPDATE_CID = CUR_UPDATE_CID;
    }

    public void setICON_RUL(String ICON_RUL) {
        this.ICON_RUL = ICON_RUL;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public void setMNAME(String MNAME) {
        this.MNAME = MNAME;
    }

    public void setPOS(String POS) {
        this.POS = POS;
    }

    public void setPOSTXT(String POSTXT) {
        this.POSTXT = POSTXT;
    }

    public void setPROCESSTYPE(String PROCESSTYPE) {
        this.PROCESSTYPE = PROCESSTYPE;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public void setTOTCOUNT(String TOTCOUNT) {
        this.TOTCOUNT = TOTCOUNT;
    }
}
