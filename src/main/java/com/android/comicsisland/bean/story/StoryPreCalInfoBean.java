/*
 * Holds the server's price estimate for a purchase before paying. Only isFree derives anything;
 * the other getters return the parsed values unchanged.
 */
package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * Price pre-calculation of a novel purchase: original amount, the amount to pay after discounts
 * (calculatedamount), the VIP discount (e.g. "0.8"), the download host, book and chapters.
 */
public class StoryPreCalInfoBean {

    private String host;
    private String bookid;
    private String ismonthly;
    private String amount;
    private String calculatedamount;
    private String vipdiscount;
    private List<StoryPartPriceBean> chapters;

    /** Nothing is left to pay. */
    public boolean isFree() {
        // Null, empty or blank calculatedamount counts as free, and so does any parsed value at or
        // below zero: "0.00" gives 0.0f, which is free. Text that does not parse, such as "abc",
        // is not treated as free, so an unreadable price never skips payment.
        try {
            return calculatedamount == null || calculatedamount.trim().length() == 0
                    || Float.parseFloat(calculatedamount.trim()) <= 0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getHost() {
        return host;
    }

    public String getBookid() {
        return bookid;
    }

    public String getIsmonthly() {
        return ismonthly;
    }

    public String getAmount() {
        return amount;
    }

    public String getCalculatedamount() {
        return calculatedamount;
    }

    public String getVipdiscount() {
        return vipdiscount;
    }

    public List<StoryPartPriceBean> getChapters() {
        return chapters;
    }
}
