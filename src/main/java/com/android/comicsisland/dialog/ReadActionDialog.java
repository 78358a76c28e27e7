/*
 * A bottom sheet with three buttons. Each click records an action code and then dismisses the
 * dialog, so the code is final by the time any dismiss listener runs.
 */
package com.android.comicsisland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.comics.hotoon.oversea.R;

/**
 * Long-press menu of the reader: share the comic (action 1) or share the shown page with a
 * watermark (action 2). The reader reads the chosen action when the dialog is dismissed;
 * 0 means nothing was chosen.
 */
public class ReadActionDialog extends Dialog implements View.OnClickListener {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_SHARE_COMIC = 1;
    public static final int ACTION_SHARE_PAGE = 2;

    /**
     * Starts at ACTION_NONE. Closing by back or an outside touch sets nothing, so the value stays
     * whatever the last click left, which is ACTION_NONE on a fresh dialog.
     */
    private int action = ACTION_NONE;

    public ReadActionDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_read_action);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height lays the dialog out as a bottom
            // sheet.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.read_action_share_comic).setOnClickListener(this);
        findViewById(R.id.read_action_share_page).setOnClickListener(this);
        findViewById(R.id.read_action_cancel).setOnClickListener(this);
    }

    public int getAction() {
        return action;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_action_share_comic) {
            action = ACTION_SHARE_COMIC;
        } else if (id == R.id.read_action_share_page) {
            action = ACTION_SHARE_PAGE;
        } else {
            // The cancel button, and any other view routed here, clears the choice so the caller
            // does nothing.
            action = ACTION_NONE;
        }
        // Dismissed only after the field is set, so a listener reading getAction() sees this
        // click's result.
        dismiss();
    }
}
