/*
 * Forces a single line that scrolls as a marquee. The constructor sets the marquee options, with a
 * repeat limit of -1 so it loops forever. isFocused always returns true, so the text scrolls as
 * though the view had focus.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line title that scrolls sideways when it is too long (a marquee that runs without the
 * view having focus).
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
