/*
 * Both values are Strings, so codetype has to be compared as text with "0" or "1".
 */
package com.android.comicsisland.bean;

/**
 * The comic coupon exchange the server offers on the account screen: its id and codetype
 * ("0" exchanged at once, "1" needs a code from the user).
 */
public class ChangeComicCouponsConfigBean {

    public String id;
    public String codetype;
}
