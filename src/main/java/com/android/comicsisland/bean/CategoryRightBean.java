/*
 * One record type serves comics and novels alike, and every figure, counts included, is kept as a
 * String.
 */
package com.android.comicsisland.bean;

/**
 * A comic (bigbookid) or novel (novelid) in a category or rank list, with the figures the list
 * shows (weekhits, levelcount, sales), its chapter count (totalchapter, progresstype "0" ended),
 * islimited "1" for a limited-time free book, and discount, set while the book is on discount.
 */
public class CategoryRightBean {

    public String bigbookid;
    public String novelid;
    public String name;
    public String author;
    public String coverurl;
    public String keyword;
    public String summary;
    public String progresstype;
    public String totalchapter;
    public String weekhits;
    public String levelcount;
    public String sales;
    public String islimited;
    public String discount;

    /** Whether the discount badge shows: a discount other than empty or "0". */
    public boolean hasDiscount() {
        return discount != null && discount.length() > 0 && !"0".equals(discount);
    }
}
