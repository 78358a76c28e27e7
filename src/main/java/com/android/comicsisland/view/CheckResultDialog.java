/*
 * Shows fixed title, message and button texts on the shared layout. A caller-supplied listener,
 * set at any time before the click, decides what the single button does.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Result of the daily check-in: the user checked in; the button (setOnCheckClickListener) goes on
 * to the reward (GetDaodanDialog).
 */
public class CheckResultDialog extends Dialog {

    private View.OnClickListener checkListener;

    public CheckResultDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_check_title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(R.string.extra_ui_check_content);
        // Cancel and its divider are hidden, so the one button is the only way on apart from the
        // back key and outside taps the dialog style allows.
        findViewById(R.id.extraDialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.extraDialog_divider).setVisibility(View.GONE);
        TextView ok = (TextView) findViewById(R.id.extraDialog_ok);
        ok.setText(R.string.extra_ui_check_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, it replaces the default close, so it must dismiss the
                // dialog itself if it should close.
                if (checkListener != null) {
                    checkListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The field is read at click time, so setting it after show() still takes effect.
     */
    public void setOnCheckClickListener(View.OnClickListener listener) {
        this.checkListener = listener;
    }
}
