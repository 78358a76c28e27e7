/*
 * Fills the shared one-message layout as a single-button notice. The values are held as given by
 * the constructor and formatted into the message when the dialog is created.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Result of exchanging a code for comic coupons: how many were received and for how many days
 * they are valid.
 */
public class ChangeComicCouponsDialog extends Dialog {

    private final String present;
    private final String days;

    public ChangeComicCouponsDialog(Context context, String present, String days) {
        super(context, R.style.CommonDialog);
        this.present = present;
        this.days = days;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        // The title is shown explicitly, since the shared layout is also used without one.
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_exchange_done);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(getContext().getString(R.string.extra_ui_exchange_coupons,
                present == null ? "0" : present, days == null ? "0" : days));
        // Hiding Cancel and its divider leaves OK as the only button.
        findViewById(R.id.extraDialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.extraDialog_divider).setVisibility(View.GONE);
        findViewById(R.id.extraDialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes; no result goes back to the caller.
                dismiss();
            }
        });
    }
}
