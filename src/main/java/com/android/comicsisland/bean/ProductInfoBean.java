/*
 * A plain record of server strings plus two client fields. Prices and ids stay text as received,
 * and isCheak defaults to false, so no product starts selected.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A product that can be bought (e.g. VIP days): ids, name, prices and what it is bought for
 * (sourcetype / sourceid / bookid). isrdo "0" marks a carrier-billing product. from (local)
 * names the screen it is bought from; isCheak (local) marks the chosen product of a list.
 * Sent to the pay screen as Serializable ("ProductInfoBean").
 */
public class ProductInfoBean implements Serializable {

    /**
     * A fixed serial version, so the bean sent to the pay screen deserializes without a derived
     * version.
     */
    private static final long serialVersionUID = 1L;

    public String productid;
    public String pointid;
    public String name;
    public String prompt;
    public String currentprice;
    public String sourceprice;
    public String sourcetype;
    public String sourceid;
    public String bookid;
    public String isrdo;
    /** Local: where the purchase starts from (e.g. "recharge"). */
    public String from;
    /** Local: the selected product of a list. */
    public boolean isCheak;
}
