/*
 * Inherits every badge, text and event helper, adding three aliases and one row type.
 */
package com.android.comicsisland.utils;

import android.text.SpannableString;
import android.view.View;

/**
 * UserBadgeUtils under this name, with the page-discussion row type.
 */
public class WeiboListHelper extends UserBadgeUtils {

    /**
     * 9 continues after the parent's last row type (8), so it does not collide with an existing
     * view type.
     */
    public static final int TYPE_PAGE_DISCUSS = 9;

    /**
     * These forward to the inherited type-icon, level and reposted-user helpers.
     */
    public static void showBigVIcon(String userType, View icon) {
        setUserTypeIcon(userType, icon);
    }

    public static void showLevel(String level, View label) {
        setLevelStyle(level, label);
    }

    public static SpannableString buildAtUserSpan(String text, int nameLength, String userId) {
        return createUserSpan(text, nameLength, userId);
    }
}
