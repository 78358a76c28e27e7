/*
 * Shows a titled confirmation on the common layout with its own MyDialog theme. onCreate shows the
 * title and message, gives OK the caller's listener unchanged and makes Cancel dismiss. After OK
 * only the caller's listener can close the dialog, so it must call dismiss itself.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Titled question with Cancel and OK; OK runs the given listener (which closes the dialog).
 */
public class MyDialog extends Dialog {

    private final String title;
    private final String message;
    private final View.OnClickListener okListener;

    public MyDialog(Context context, String title, String message, View.OnClickListener okListener) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView titleView = (TextView) findViewById(R.id.extraDialog_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(message);
        // A null listener leaves OK doing nothing.
        findViewById(R.id.extraDialog_ok).setOnClickListener(okListener);
        findViewById(R.id.extraDialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
