/*
 * Shows a one-button reward notice from two values passed in. The title is made visible, and the
 * content is formatted from a string resource with present and days, where a null present shows as
 * 0 and null days as 1. Cancel and its divider are hidden so OK is the only action, and OK just
 * dismisses.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Reward of a check-in: the coupons received (present) and the days checked in so far.
 */
public class GetDaodanDialog extends Dialog {

    private final String present;
    private final String days;

    public GetDaodanDialog(Context context, String present, String days) {
        super(context, R.style.CommonDialog);
        this.present = present;
        this.days = days;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_daodan_title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(
                getContext().getString(R.string.extra_ui_daodan_content, present == null ? "0" : present,
                        days == null ? "1" : days));
        // Both are hidden together so no divider is left beside the single button.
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
