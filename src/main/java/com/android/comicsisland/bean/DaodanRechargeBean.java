/*
 * Public string fields for one recharge row with no logic; amounts and status are text, so callers
 * parse or compare them.
 */
package com.android.comicsisland.bean;

/**
 * A coin recharge record of the deposit history (the same keys as UserDepositBean): what was
 * bought, when, the coins (deposit) and coupons (present) it gave, and its status.
 */
public class DaodanRechargeBean {

    public String productname;
    public String paymenttime;
    public String deposit;
    public String present;
    public String status;
}
