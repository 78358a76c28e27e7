/*
 * Carries one payment or consumption record as plain public fields with no logic; status,
 * ismonthly and the money values stay strings as received.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A payment / consumption record of the user: status ("3", "5" done), product, channel, time,
 * coins (deposit) and coupons (present) spent, whether it was a VIP purchase (ismonthly "1", with
 * its period), a batch or auto purchase (1), and its lines.
 */
public class UserDepositBean {

    public String status;
    public String productname;
    public String channelid;
    public String paymenttime;
    public String ismonthly;
    public String starttime;
    public String endtime;
    public String present;
    public String deposit;
    /**
     * These two flags are ints, unlike the string flags around them.
     */
    public int batchpurchase;
    public int autopurchase;
    public List<PayProductLine> lines;
}
