/*
 * Measures with an at-most height so large that the grid sizes itself to all its rows. With an
 * OnTouchInvalidPositionListener set, each touch event is mapped to a cell by pointToPosition, and
 * events landing between or beyond cells go to that listener instead of the grid. The listener's
 * answer on a down decides whether this view keeps getting the gesture's later events.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Picture grid inside a post whose blank space (touches on no cell) goes to an
 * OnTouchInvalidPositionListener, so the post under the grid can take the tap. The grid shows
 * all its rows (no scrolling of its own).
 */
public class BlankClickableGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /** A touch (the MotionEvent action) on no cell; returns whether it was used. */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    private OnTouchInvalidPositionListener invalidPositionListener;

    public BlankClickableGridView(Context context) {
        super(context);
    }

    public BlankClickableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlankClickableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.invalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size clear of the two high bits that MeasureSpec uses
        // for its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled grid still takes touches when clickable, but never reaches cell or blank
        // handling.
        if (invalidPositionListener != null && !isEnabled()) {
            return isClickable() || isLongClickable();
        }
        if (invalidPositionListener != null) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position == INVALID_POSITION) {
                return invalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
            }
        }
        return super.onTouchEvent(ev);
    }
}
