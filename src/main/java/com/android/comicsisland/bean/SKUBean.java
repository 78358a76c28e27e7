/*
 * Plain holder with no logic. Quantity is a string, so any arithmetic on it needs a parse first.
 */
package com.android.comicsisland.bean;

/**
 * A SKU (what a product or an exchange gives): name, kind (Type "1", "2"/"3" coupons, "4"
 * comic tickets) and quantity. Keys are capitalised as the pay server sends them.
 */
public class SKUBean {

    public String Name;
    public String Type;
    public String Quantity;
}
