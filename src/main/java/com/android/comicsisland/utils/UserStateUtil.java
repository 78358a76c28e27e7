/*
 * Answers user-state questions from ApiConstants.CURRENT_USER: whether newusertime is a number at
 * or below zero, and, combining that with AppConfigManager.isAbsentFromList, whether a set of
 * books is gated for a user.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 用户会员状态工具类
 */
public class UserStateUtil {
    public UserStateUtil()
    {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 检测用户是否为新添用户
     * @return Boolean
     */
    public static boolean isNewUser() {
        // An empty newusertime gives false; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        return !TextUtils.isEmpty(ApiConstants.CURRENT_USER.newusertime) && Long.parseLong(ApiConstants.CURRENT_USER.newusertime) <= 0L;
    }

    public static boolean isUnlockRequired(final Context context, final String bookIds) {
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            return true;
        } else {
            return !isNewUser() && AppConfigManager.isAbsentFromList(context, bookIds);
        }
    }

    /**
     * Same test as isUnlockRequired, except that an empty uid gives false instead of true.
     */
    public static boolean isAllowedFor(final Context context, final String uid, final String bookIds) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return !isNewUser() && AppConfigManager.isAbsentFromList(context, bookIds);
    }
}
