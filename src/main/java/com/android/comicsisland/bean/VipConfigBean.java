/*
 * Holds the discount text and parses it each time it is asked for.
 */
package com.android.comicsisland.bean;

/**
 * The VIP discount configuration for buying chapters: the discount as a fraction (e.g. "0.8").
 */
public class VipConfigBean {

    public String vipdiscount;

    /** The discount as a number; 0 when it is missing or not a number. */
    public double getVipDiscount() {
        try {
            // Trimming lets " 0.8 " parse as 0.8, while "abc" throws and falls to 0, the same as
            // null.
            return vipdiscount == null ? 0 : Double.parseDouble(vipdiscount.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
