/*
 * Centres a left icon together with its text by shifting the whole drawing. It measures the text
 * plus icon plus gap and, when that is narrower than the space inside the padding, translates the
 * canvas by half the leftover width.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView (a button) whose left icon and text are centred together, instead of the icon
 * sitting at the left edge.
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            // Example: width 200, no padding, text 60, icon 24, gap 8 gives content 92 and a shift
            // of (200 - 92) / 2 = 54. When the content fills the space, it draws unshifted.
            if (contentWidth < available) {
                canvas.save();
                canvas.translate((available - contentWidth) / 2f, 0);
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
