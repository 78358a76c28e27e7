/*
 * Builds its whole view in code instead of from a layout. It is a vertical, centred LinearLayout
 * with 20dp padding, an optional background and two centred text lines at 15sp and 13sp. There are
 * no buttons and a touch outside does not close it, so whoever shows it must dismiss it.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Toast-like note shown for a moment before a partner's reader opens: two lines of text on the
 * given background.
 */
public class MiguDialog extends Dialog {

    /**
     * 0 means no background resource, and the layout then keeps its default background.
     */
    private final int backgroundRes;
    private final String firstLine;
    private final String secondLine;

    public MiguDialog(Context context, int backgroundRes, String firstLine, String secondLine) {
        super(context, R.style.CommonDialog);
        this.backgroundRes = backgroundRes;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 20dp converted by hand from the density, e.g. 40px at density 2. The cast drops any
        // fraction.
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        if (backgroundRes != 0) {
            layout.setBackgroundResource(backgroundRes);
        }
        TextView first = new TextView(getContext());
        first.setText(firstLine);
        first.setGravity(Gravity.CENTER);
        first.setTextSize(15);
        layout.addView(first);
        TextView second = new TextView(getContext());
        second.setText(secondLine);
        second.setGravity(Gravity.CENTER);
        second.setTextSize(13);
        layout.addView(second);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }
}
