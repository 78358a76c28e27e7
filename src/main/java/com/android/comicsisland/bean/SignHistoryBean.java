package com.android.comicsisland.bean;

import java.util.List;

/**
 * A day of the 7-day sign-in history: the kind of present of the day (presenttype) and the
 * rewards got (skus; null while the day is not signed).
 */
public class SignHistoryBean {

    public String presenttype;
    public List<SignSkusBean> skus;
}
