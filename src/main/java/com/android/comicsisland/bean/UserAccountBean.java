/*
 * Keeps the signed-in user's balances and membership flag in one mutable object. The two
 * updateSelfBy overloads overwrite the coin, coupon and membership fields in place, one from a
 * comic purchase result and one from a novel purchase result. userid and days are never touched by
 * either overload. A null result leaves the object unchanged.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.entitys.BalanceEntity;

import java.io.Serializable;

/**
 * The signed-in user's account: coin balance (usingdeposit), gift coupons (usingpresent) and
 * monthly membership ("1" = member, with days left). Sent between screens as Serializable.
 */
public class UserAccountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userid;
    public String usingdeposit;
    public String usingpresent;
    /** "1": monthly (VIP) member. */
    public String ismonthly;
    /** Days of membership left. */
    public String days;

    /** Takes the balances a comic purchase returned. */
    public void updateSelfBy(BalanceEntity balance) {
        if (balance == null) {
            return;
        }
        usingdeposit = balance.usingdeposit;
        usingpresent = balance.usingpresent;
        ismonthly = balance.ismonthly;
    }

    /** Takes the balances a novel chapter purchase returned. */
    public void updateSelfBy(StoryPayResultBean result) {
        if (result == null) {
            return;
        }
        // The novel result names the coin balance amount and the coupon balance present.
        usingdeposit = result.amount;
        usingpresent = result.present;
        ismonthly = result.ismonthly;
    }
}
