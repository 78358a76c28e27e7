/*
 * Only forwards to SkinManager, so the path and its rules are SkinManager's.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * The path of the downloaded skin package (SkinManager's).
 */
public class SkinPathUtil {

    public static String getSkinPackagePath(Context context) {
        return SkinManager.getSkinPackagePath(context);
    }
}
