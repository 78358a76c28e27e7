/*
 * Sets up an AlertDialog whose cancelable flag controls both the back key and touches outside. It
 * adds a positive button, labelled with the platform's OK string, that dismisses the dialog.
 */
package com.peltario.txtreaderlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog that shows one tip message with an OK button; when it is not cancelable, only the
 * button closes it.
 */
public class TipDialog extends AlertDialog {

    public TipDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /** The message from a string resource. */
    public void setMessage(int messageId) {
        // Resolves the string resource in the dialog's context, then passes the text to the
        // CharSequence overload.
        setMessage(getContext().getString(messageId));
    }
}
