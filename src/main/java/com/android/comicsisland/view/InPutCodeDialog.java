/*
 * Reuses the common dialog layout and adds a single-line EditText in code, right after the content
 * text. OK neither reads the field nor closes the dialog. It forwards to the listener from
 * setChangeListener, which reads the code through getInputString and must dismiss itself. Cancel
 * only dismisses.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Asks an exchange code (VIP days or coupons); OK runs the listener set with setChangeListener,
 * which reads the code with getInputString().
 */
public class InPutCodeDialog extends Dialog {

    /**
     * Created in onCreate, so it stays null until the dialog is first shown; getInputString checks
     * for that.
     */
    private EditText codeEdit;
    /**
     * Read on every OK tap, so it may be set before or after the dialog is shown.
     */
    private View.OnClickListener changeListener;

    public InPutCodeDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView content = (TextView) findViewById(R.id.extraDialog_content);
        content.setText(R.string.extra_ui_code_content);
        codeEdit = new EditText(getContext());
        codeEdit.setSingleLine(true);
        // 16dp converted to pixels for this screen, e.g. 32px at density 2, used for the side and
        // bottom margins.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, margin, margin);
        ViewGroup parent = (ViewGroup) content.getParent();
        // Inserted at the index after the content view, so the field sits between the message and
        // the buttons.
        parent.addView(codeEdit, parent.indexOfChild(content) + 1, lp);
        findViewById(R.id.extraDialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK does nothing and the dialog stays open.
                if (changeListener != null) {
                    changeListener.onClick(v);
                }
            }
        });
        findViewById(R.id.extraDialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setChangeListener(View.OnClickListener listener) {
        this.changeListener = listener;
    }

    public String getInputString() {
        // Trimmed, so a code made only of spaces reads as empty.
        return codeEdit == null ? "" : codeEdit.getText().toString().trim();
    }
}
