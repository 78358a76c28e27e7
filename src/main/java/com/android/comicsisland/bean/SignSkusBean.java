/*
 * Plain holder. calcquantity and days are strings and need parsing before any arithmetic.
 */
package com.android.comicsisland.bean;

/**
 * A reward of a sign-in day: its kind (skutype "1", "2", "3") and quantity, and how long it is valid.
 */
public class SignSkusBean {

    public String skutype;
    public String calcquantity;
    /** Days the reward stays valid. */
    public String days;
}
