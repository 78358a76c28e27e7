/*
 * Passes the context and text straight to ToastUtils.showText.
 */
package com.peltario.txtreaderlib.util;

import android.content.Context;

import com.peltario.comic.commonlib.util.ToastUtils;

/**
 * Shows a short message to the user.
 */
public class MessageUtils {

    public static void show(Context context, String message) {
        ToastUtils.showText(context, message);
    }
}
