/*
 * Uses the same single-button layout as the coupon result. The day count is formatted into the
 * message when the dialog is created.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Result of exchanging a code for VIP: the user is VIP for the given number of days.
 */
public class ChangeVipNowDialog extends Dialog {

    private final int days;

    public ChangeVipNowDialog(Context context, int days) {
        super(context, R.style.CommonDialog);
        this.days = days;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_exchange_done);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(getContext().getString(R.string.extra_ui_exchange_vip, days));
        // Only OK stays visible, and it just closes the dialog.
        findViewById(R.id.extraDialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.extraDialog_divider).setVisibility(View.GONE);
        findViewById(R.id.extraDialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
