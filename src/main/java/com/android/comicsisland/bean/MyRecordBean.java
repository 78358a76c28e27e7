/*
 * Public fields for one record row; consumeQ and consumeD stay strings, and lines is null until a
 * caller assigns the record's lines.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A row of the consumption record list: product name, time, coupons (consumeQ) and coins
 * (consumeD) spent, and the record's lines.
 */
public class MyRecordBean {

    public String productName;
    public String time;
    public String consumeQ;
    public String consumeD;
    public List<PayProductLine> lines;
}
