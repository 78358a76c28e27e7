/*
 * The content and OK options are fixed at construction; the cancel listener can be set later.
 * Everything is applied to the shared layout in onCreate.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Confirmation dialog: a message with Cancel and OK. OK runs the given listener (which closes
 * the dialog itself); Cancel closes the dialog, or runs the listener set with
 * setOnCancleListener.
 */
public class CommonDialog extends Dialog {

    private final String content;
    /**
     * Set only by the longer constructor; otherwise null and 0, which keep the layout's OK label
     * and colour.
     */
    private String okText;
    private int okTextColor;
    private final View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public CommonDialog(Context context, String content, View.OnClickListener okListener) {
        super(context, R.style.CommonDialog);
        this.content = content;
        this.okListener = okListener;
    }

    /** okText replaces the OK label when not empty; okTextColor (when not 0) colours it. */
    public CommonDialog(Context context, String content, String okText, int okTextColor,
                        View.OnClickListener okListener) {
        // Chains to the basic constructor so both share one path for content and the OK listener.
        this(context, content, okListener);
        this.okText = okText;
        this.okTextColor = okTextColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(content);
        TextView ok = (TextView) findViewById(R.id.extraDialog_ok);
        // Null or empty text keeps the layout's OK label.
        if (!TextUtils.isEmpty(okText)) {
            ok.setText(okText);
        }
        // 0 means no colour chosen, so a fully transparent colour (also 0) cannot be requested
        // this way.
        if (okTextColor != 0) {
            ok.setTextColor(okTextColor);
        }
        // The OK listener is attached as given, so the dialog stays open unless the listener
        // closes it.
        ok.setOnClickListener(okListener);
        findViewById(R.id.extraDialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after show() is still used.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                } else {
                    // cancel() rather than dismiss(), so any Dialog OnCancelListener also runs
                    // before the dialog closes.
                    cancel();
                }
            }
        });
    }

    /**
     * The listener replaces the default cancel() on the Cancel button only, not the back key.
     */
    public void setOnCancleListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
