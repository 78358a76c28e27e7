/*
 * Builds a centred grey note, full width and 80 dp tall, with list layout params so a ListView can
 * take it directly as a header or footer.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Header or footer of the scrolling reader: a blank strip with a note ("start of chapter",
 * "end of chapter").
 */
public class BlankView extends TextView {

    public BlankView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 80 dp turned into pixels for this screen's density.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }
}
