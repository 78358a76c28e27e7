/*
 * A ProgressDialog set to an indeterminate spinner, cancelable by default, that never closes on an
 * outside touch.
 */
package com.peltario.txtreaderlib.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Small modal "loading" dialog: an indeterminate spinner with an optional message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(cancelable);
        // Even a cancelable dialog ignores outside touches; only the cancel path that
        // setCancelable allows can close it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        // Resolves the string resource and passes it to the CharSequence overload.
        setMessage(getContext().getString(resId));
    }
}
