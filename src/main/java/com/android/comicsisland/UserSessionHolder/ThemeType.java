/*
 * Lists two theme choices, CLASSIC and SKYBLUE, with no extra data.
 */
package com.android.comicsisland.UserSessionHolder;

public enum ThemeType {
    CLASSIC,
    SKYBLUE,
}
