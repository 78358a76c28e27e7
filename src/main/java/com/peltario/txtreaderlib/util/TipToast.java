/*
 * Hands the string resource and the duration in milliseconds to ToastUtils.showToast unchanged.
 */
package com.peltario.txtreaderlib.util;

import android.content.Context;

import com.peltario.comic.commonlib.util.ToastUtils;

/**
 * A tip shown as a toast for about the given time.
 */
public class TipToast {

    public static void show(Context context, int resId, int millis) {
        ToastUtils.showToast(context, resId, millis);
    }
}
