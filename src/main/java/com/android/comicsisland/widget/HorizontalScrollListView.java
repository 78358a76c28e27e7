/*
 * Decides at each move whether the list or a row owns the drag by comparing horizontal and
 * vertical travel from the down point. This lets rows scroll sideways inside a vertically
 * scrolling list.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List of the old store page whose rows hold horizontally scrolling strips: sideways drags are
 * left to the rows, vertical ones scroll the list.
 */
public class HorizontalScrollListView extends ListView {

    private float downX;
    private float downY;

    public HorizontalScrollListView(Context context) {
        super(context);
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // Example: 30 px across and 10 px down returns false, leaving the gesture with
                    // the row. Equal travel counts as vertical and goes to ListView's own check.
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
