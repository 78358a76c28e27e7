/*
 * A centred white-on-dark TextView showing one line. The chapter setters each store their values
 * and rewrite the text, so the text always reflects the latest current chapter and range.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tip line at the bottom of the page: the current chapter among the chapters loaded around it.
 */
public class BottomTipBar extends TextView {

    private int curChapter;
    private int rangeStart;
    private int rangeEnd;

    public BottomTipBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Translucent black, so the page shows faintly behind the tip.
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        // The padding is 8 dp, converted with the screen density. Example: density 2 gives 16 px
        // left and right and 8 px top and bottom.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }

    /** Chapter numbers count from 0; shown counting from 1. */
    public void setCurChapter(int chapter) {
        curChapter = chapter;
        update();
    }

    public void setChapterRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        update();
    }

    private void update() {
        // Every number is shown plus one. Example: chapter 4 with range 2–6 shows "5  (3 - 7)".
        setText((curChapter + 1) + "  (" + (rangeStart + 1) + " - " + (rangeEnd + 1) + ")");
    }
}
