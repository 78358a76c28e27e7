/*
 * The constructor sets all four fields at once. All stay public, and isCheck is the only one that
 * tracks a selection rather than fixed setup.
 */
package com.android.comicsisland.bean;

/**
 * A pay method of the pay dialog: name shown, type ("alipay", "weixin", "sms", "daodan"), icon
 * (id: a drawable resource) and whether it is chosen.
 */
public class PayTypeBean {

    public String name;
    public String type;
    public int id;
    public boolean isCheck;

    public PayTypeBean(String name, String type, int id, boolean isCheck) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.isCheck = isCheck;
    }
}
