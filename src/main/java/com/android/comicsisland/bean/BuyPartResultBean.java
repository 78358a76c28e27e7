package com.android.comicsisland.bean;

public class BuyPartResultBean {
    public String ismonthly;
    public String present;
    public String status;
    public String usingamount;
}
