/*
 * Public fields for one consumption group; the amounts stay strings, and lines holds the group's
 * child rows, null until assigned.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A coin / coupon consumption record (shown as a group of the expandable list): what was bought,
 * when, the coins (deposit) and coupons (present) spent, and its lines (the group's children).
 */
public class DaodanConsumBean {

    public String productname;
    public String paymenttime;
    public String deposit;
    public String present;
    public List<PayProductLine> lines;
}
