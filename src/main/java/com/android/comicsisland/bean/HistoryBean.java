/*
 * Public int fields for one history row; only CID has a getter, and every field reads 0 until
 * assigned.
 */
package com.android.comicsisland.bean;

/** The last read place of a comic as MY_HISTORY keeps it: comic MID, chapter CID/CNAME/CNUM and page CLICKPID. */
public class HistoryBean {

    public int MID;
    public int CID;
    public String CNAME;
    public int CNUM;
    public int CLICKPID;

    public int getCID() {
        return CID;
    }
}
