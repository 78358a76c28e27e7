/*
 * A plain order record with no logic. Every server value, charge and time included, stays a string
 * as received, and only phoneNumber is set on the client.
 */
package com.android.comicsisland.bean;

/**
 * A payment order the server created: its id and internal number, channel, the user, charge,
 * creation time, and the pay page url with its request string. phoneNumber is kept locally for
 * SMS orders.
 */
public class PayOrderBean {

    public String id;
    public String internalno;
    public String channelid;
    public String userid;
    public String charge;
    public String createdtime;
    public String url;
    public String request;
    /** Local: the phone number an SMS order was made for. */
    public String phoneNumber;
}
