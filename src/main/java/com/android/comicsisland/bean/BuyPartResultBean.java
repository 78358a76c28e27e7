/*
 * All four values stay Strings, the balances included, so callers parse them as needed.
 */
package com.android.comicsisland.bean;

/** The answer of a chapter package purchase: status "1" bought, and the balances left afterwards. */
public class BuyPartResultBean {

    public String status;
    public String usingamount;
    public String present;
    public String ismonthly;
}
