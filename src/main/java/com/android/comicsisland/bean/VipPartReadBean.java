/*
 * Carries everything the chapter purchase dialog needs in one Serializable object. It is built
 * once through the constructor and then read through public fields. Prices and balances stay
 * strings as received. partlist is stored as the very list handed in, so changes to that list
 * before sending show through.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What the chapter purchase dialog is opened with: the book (booklevel, bookid of the source,
 * bigbookid, bigbookname, buytype, chargetype), the chapter to buy (partid, title = its name,
 * partPrice, sourceprice, monthtype), the whole part list to offer "next N chapters" from, and the
 * user's balances. isWaitFree/waitsecond: the chapter can also be read free after waiting.
 * Sent through an intent as Serializable.
 */
public class VipPartReadBean implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the field layout stays the
     * same.
     */
    private static final long serialVersionUID = 1L;

    public String booklevel;
    /**
     * Serializing the bean also serializes this list, so its elements must be Serializable for the
     * intent to carry it.
     */
    public List<PartInfoBean> partlist;
    public String title;
    public String partname;
    public String partPrice;
    public String usingdeposit;
    public String usingpresent;
    public String bookid;
    public String partid;
    public String buytype;
    public String monthtype;
    public String sourceprice;
    public boolean isWaitFree;
    public String waitsecond;
    public String bigbookid;
    public String bigbookname;
    /**
     * The only field the constructor does not take; it stays null until set directly.
     */
    public String chargetype;

    /**
     * Takes sixteen values in field order, with chargetype left out. Many String parameters sit
     * next to each other, so callers must match the order exactly, or values such as partPrice and
     * usingdeposit land in each other's fields unnoticed.
     */
    public VipPartReadBean(String booklevel, List<PartInfoBean> partlist, String title, String partname,
                           String partPrice, String usingdeposit, String usingpresent, String bookid,
                           String partid, String buytype, String monthtype, String sourceprice,
                           boolean isWaitFree, String waitsecond, String bigbookid, String bigbookname) {
        this.booklevel = booklevel;
        this.partlist = partlist;
        this.title = title;
        this.partname = partname;
        this.partPrice = partPrice;
        this.usingdeposit = usingdeposit;
        this.usingpresent = usingpresent;
        this.bookid = bookid;
        this.partid = partid;
        this.buytype = buytype;
        this.monthtype = monthtype;
        this.sourceprice = sourceprice;
        this.isWaitFree = isWaitFree;
        this.waitsecond = waitsecond;
        this.bigbookid = bigbookid;
        this.bigbookname = bigbookname;
    }
}
