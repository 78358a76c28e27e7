/*
 * Reuses the common two-button layout and relabels OK and Cancel as the two ways out of a failed
 * login. onCreate reads the listeners and attaches them to the buttons. Both setters must
 * therefore be called before the dialog is first shown; later calls never reach the buttons.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Offered when a password login fails: log in with a code instead (setOnFreeLoginListener) or
 * set a new password (setOnSettingPwdListener).
 */
public class LoginDialog extends Dialog {

    private View.OnClickListener freeLoginListener;
    private View.OnClickListener settingPwdListener;

    public LoginDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public void setOnFreeLoginListener(View.OnClickListener listener) {
        this.freeLoginListener = listener;
    }

    public void setOnSettingPwdListener(View.OnClickListener listener) {
        this.settingPwdListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(R.string.extra_ui_login_failed);
        TextView free = (TextView) findViewById(R.id.extraDialog_ok);
        free.setText(R.string.extra_ui_login_free);
        // A null listener leaves the button doing nothing, and neither button dismisses the dialog
        // on its own.
        free.setOnClickListener(freeLoginListener);
        TextView reset = (TextView) findViewById(R.id.extraDialog_cancel);
        reset.setText(R.string.extra_ui_login_reset);
        reset.setOnClickListener(settingPwdListener);
    }
}
