/*
 * Plain holder with two public fields. Since skus may be null, readers must check it before
 * iterating.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A day of the 7-day sign-in history: the kind of present of the day (presenttype) and the
 * rewards of the day (skus; null once the day is signed: TaskCenterActivity marks such a day done).
 */
public class SignHistoryBean {

    public String presenttype;
    public List<SignSkusBean> skus;
}
