/*
 * Three public strings; present and the validity times are kept as the text received.
 */
package com.android.comicsisland.bean;

/**
 * A comic coupon (present) record: amount (in yuan) and its validity period.
 */
public class MHJUANRechargeBean {

    public String present;
    public String starttime;
    public String endtime;
}
