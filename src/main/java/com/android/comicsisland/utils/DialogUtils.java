/*
 * Dismisses a dialog only when it is non-null and showing, and swallows any exception from
 * dismiss; dismissDialog is an alias.
 */
package com.android.comicsisland.utils;

import android.app.Dialog;

/**
 * Closes a dialog if it is showing (safe for null).
 */
public class DialogUtils {

    public static void dismiss(Dialog dialog) {
        // Checking isShowing first skips dialogs already closed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // the window may already be gone with its activity
            }
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismiss(dialog);
    }
}
