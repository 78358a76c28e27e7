/*
 * Builds a titled dialog on the common layout with a masked, single-line EditText added in code
 * under the content text. Cancel dismisses. OK forwards to the listener from
 * setCompressClickListener, or just dismisses when none is set. The caller reads the entry through
 * getPassWorld inside that listener and decides when the dialog closes.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Asks the password of an encrypted archive (zip / rar) being opened; OK runs the listener set
 * with setCompressClickListener, which reads the password with getPassWorld().
 */
public class InputPasswordDialog extends Dialog {

    /**
     * Only exists after onCreate; until then getPassWorld returns an empty string.
     */
    private EditText passwordEdit;
    /**
     * Read on every OK tap, so it can be set at any time before the tap.
     */
    private View.OnClickListener compressClickListener;

    public InputPasswordDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_password_title);
        TextView content = (TextView) findViewById(R.id.extraDialog_content);
        content.setText(R.string.extra_ui_password_content);
        passwordEdit = new EditText(getContext());
        // The text class with the password variation makes the field mask the typed characters.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setSingleLine(true);
        // 16dp in pixels, e.g. 48px at density 3, for the side and bottom margins.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, 0, margin, margin);
        ViewGroup parent = (ViewGroup) content.getParent();
        // Placed at the index after the content view, so the field sits between the message and
        // the buttons.
        parent.addView(passwordEdit, parent.indexOfChild(content) + 1, lp);
        findViewById(R.id.extraDialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default close, so only that listener decides whether
                // the dialog closes.
                if (compressClickListener != null) {
                    compressClickListener.onClick(v);
                } else {
                    dismiss();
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

    public void setCompressClickListener(View.OnClickListener listener) {
        this.compressClickListener = listener;
    }

    /** The password typed (empty before the dialog was shown). */
    public String getPassWorld() {
        // Leading and trailing spaces are removed before returning.
        return passwordEdit == null ? "" : passwordEdit.getText().toString().trim();
    }
}
