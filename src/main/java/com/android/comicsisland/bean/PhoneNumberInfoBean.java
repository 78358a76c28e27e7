/*
 * Two public strings with no logic, filled as the lookup reply gives them.
 */
package com.android.comicsisland.bean;

/**
 * Where a phone number belongs: its carrier name (catName) and province.
 */
public class PhoneNumberInfoBean {

    public String catName;
    public String province;
}
