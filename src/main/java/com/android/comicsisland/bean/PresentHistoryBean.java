/*
 * Five public strings with no logic; the amounts and the expiry flag are not parsed here.
 */
package com.android.comicsisland.bean;

/**
 * A coupon (present) record: amount got (present), balance left (amount), kind (type), expiry
 * (endtime) and whether it has expired ("1").
 */
public class PresentHistoryBean {

    public String present;
    public String amount;
    public String type;
    public String endtime;
    public String isexpired;
}
