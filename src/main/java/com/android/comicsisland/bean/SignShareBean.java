/*
 * Immutable pair set once by the constructor. Both values are ints and there are no setters, so a
 * different reward needs a new instance.
 */
package com.android.comicsisland.bean;

/**
 * A sign-in (or sign share) reward: days of validity and the number of coupons.
 */
public class SignShareBean {

    private final int days;
    private final int present;

    public SignShareBean(int days, int present) {
        this.days = days;
        this.present = present;
    }

    public int getDays() {
        return days;
    }

    public int getPresent() {
        return present;
    }
}
