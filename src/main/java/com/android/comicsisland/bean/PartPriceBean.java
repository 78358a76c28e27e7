/*
 * Holds the discount values and tip text as received strings; nothing here computes a price.
 */
package com.android.comicsisland.bean;

/**
 * Discounts for buying several chapters: total discount, VIP discount and the tip text.
 */
public class PartPriceBean {

    public String totaldiscount;
    public String vipdiscount;
    public String discounttips;
}
