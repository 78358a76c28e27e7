/*
 * Three String settings with no defaults, all null when the server leaves them out.
 */
package com.android.comicsisland.bean;

/**
 * The VIP exchange the server offers on the account screen: isshow "1" turns it on, codetype
 * "1" or "2" the kind of exchange, activityid the activity it belongs to.
 */
public class ChangeVipConfigBean {

    public String isshow;
    public String codetype;
    public String activityid;
}
