/*
 * Relabels the common two-button layout for a night-mode prompt, with the title and message from
 * string resources. The OK button becomes the switch-off action and runs the caller's listener.
 * The Cancel button becomes the keep action, which only dismisses.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Asked on start when night mode is still on: keep it (Cancel) or switch back to day mode (the
 * given listener).
 */
public class NightModeDialog extends Dialog {

    private final View.OnClickListener dayModeListener;

    public NightModeDialog(Context context, View.OnClickListener dayModeListener) {
        super(context, R.style.CommonDialog);
        this.dayModeListener = dayModeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_night_mode_title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(R.string.extra_ui_night_mode_content);
        TextView ok = (TextView) findViewById(R.id.extraDialog_ok);
        ok.setText(R.string.extra_ui_night_mode_off);
        // The listener is attached as is, so switching to day mode must also dismiss the dialog;
        // nothing here does.
        ok.setOnClickListener(dayModeListener);
        TextView keep = (TextView) findViewById(R.id.extraDialog_cancel);
        keep.setText(R.string.extra_ui_night_mode_keep);
        keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
