/*
 * Builds the reader's top bar on MenuPanel: a back button, a single-line white title taking the
 * spare width, then share and feedback buttons. Each button carries the command number given to
 * addButton.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Top bar of the reader: back (301), the book title, share (302) and feedback (303).
 */
public class CaptionBar2 extends MenuPanel {

    private final TextView titleView;

    public CaptionBar2(Context context) {
        super(context);
        // the reader adds it with no layout params: a bar along the top, not the whole page
        setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP));
        // addButton returns the button's view, which is used below to adjust the button's width.
        addButton("\u2190", 301);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        // Weight 4 with width 0 lets the title take most of the leftover width.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 4f));
        // 302 shares the novel and 303 opens the feedback screen (KingReaderActivity.onClose/onRefresh)
        addButton(context.getString(com.peltario.txtreaderlib.R.string.comicRead_topNav_share), 302).getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        addButton(context.getString(com.peltario.txtreaderlib.R.string.comicRead_topNav_feedBack), 303).getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
