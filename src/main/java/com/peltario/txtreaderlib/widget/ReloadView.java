/*
 * Fills its parent with a large grey reload glyph centred in a TextView. The same click listener
 * is set on the frame and on the label, so a tap anywhere on the view, including on the label
 * itself, triggers one reload callback.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shown over the page when a chapter failed to load; a tap asks for a reload.
 */
public class ReloadView extends FrameLayout {

    private final TextView label;

    public ReloadView(Context context) {
        super(context);
        label = new TextView(context);
        label.setText("\u21bb");
        label.setTextSize(32);
        label.setTextColor(Color.GRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnReloadClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        label.setOnClickListener(listener);
    }
}
