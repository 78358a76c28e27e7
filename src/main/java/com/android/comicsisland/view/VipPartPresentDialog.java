/*
 * Collects its text and listener through setters and applies them only in onCreate, so they must
 * be set before the first show. The content string is formatted with partNum, and Cancel and its
 * divider are hidden. The single button takes buttonText when one is given. A tap runs the check
 * listener or, with none set, just dismisses.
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
 * Tells a VIP reader that chapters were given to them (setPartNum: how many); the button
 * (setButton: its text) runs the listener set with setOnCheckClickListener.
 */
public class VipPartPresentDialog extends Dialog {

    /**
     * A null count is shown as 0 in the content text.
     */
    private String partNum;
    private String buttonText;
    private View.OnClickListener checkListener;

    public VipPartPresentDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public void setPartNum(String partNum) {
        this.partNum = partNum;
    }

    public void setButton(String text) {
        this.buttonText = text;
    }

    public void setOnCheckClickListener(View.OnClickListener listener) {
        this.checkListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_present_title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(
                getContext().getString(R.string.extra_ui_present_content, partNum == null ? "0" : partNum));
        findViewById(R.id.extraDialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.extraDialog_divider).setVisibility(View.GONE);
        TextView ok = (TextView) findViewById(R.id.extraDialog_ok);
        // An empty or null text keeps the label from the layout.
        if (!TextUtils.isEmpty(buttonText)) {
            ok.setText(buttonText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the close, so it must dismiss the dialog itself if the
                // dialog should close.
                if (checkListener != null) {
                    checkListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
