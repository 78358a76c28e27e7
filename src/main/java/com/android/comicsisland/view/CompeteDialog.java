/*
 * Shows a two-button confirmation on the shared common layout. The constructor keeps the message
 * and both click listeners, and onCreate hands each listener to its button unchanged. Nothing in
 * the dialog dismisses it, so both listeners must call dismiss themselves.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Offer to apply as a topic's host: the message with OK (okListener) and Cancel
 * (cancelListener); the listeners close the dialog.
 */
public class CompeteDialog extends Dialog {

    private final String message;
    private final android.view.View.OnClickListener okListener;
    private final android.view.View.OnClickListener cancelListener;

    public CompeteDialog(Context context, String message, android.view.View.OnClickListener okListener,
                         android.view.View.OnClickListener cancelListener) {
        super(context, R.style.CommonDialog);
        this.message = message;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(message);
        // A null listener leaves the button doing nothing when tapped.
        findViewById(R.id.extraDialog_ok).setOnClickListener(okListener);
        findViewById(R.id.extraDialog_cancel).setOnClickListener(cancelListener);
    }
}
