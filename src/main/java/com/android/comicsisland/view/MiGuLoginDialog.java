/*
 * Shows a fixed notice from a string resource with a single OK button that only dismisses. The
 * Cancel button and its divider are hidden, so the layout shows one button.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Shown when the partner reader's page asks to log in: the reading continues after logging in on
 * that page; OK closes the note.
 */
public class MiGuLoginDialog extends Dialog {

    public MiGuLoginDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(R.string.extra_ui_partner_login);
        // The divider is hidden too so it does not hang beside the lone button. Nothing is
        // reported back to the caller when the dialog closes.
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
