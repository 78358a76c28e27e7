/*
 * Plain pair of a configuration key and its unparsed JSON text.
 */
package com.android.comicsisland.bean;

/**
 * A pay configuration entry: its key ("RDOConfig", "EasyPayConfig", ...) and its JSON content.
 */
public class VipDiscountBean {

    public String key;
    public String content;
}
