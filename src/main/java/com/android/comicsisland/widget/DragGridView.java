/*
 * Reorders grid items by touch in three phases. dispatchTouchEvent records the down point and
 * schedules a long-press runnable, which lifts the cell under that point. While a cell is lifted,
 * interception keeps the gesture in the grid and onTouchEvent moves the cell with the finger. On
 * up the cell snaps back and the source and target positions are reported. The grid moves no data
 * itself, so the listener must reorder its list.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Picture grid of a post being written whose items can be reordered: a long press picks an
 * item up, it follows the finger, and dropping it over another cell reports
 * OnChanageListener.onChange(from, to) (the owner moves the item in its list). The grid shows
 * all its rows.
 */
public class DragGridView extends GridView {

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private OnChanageListener onChangeListener;
    /**
     * Non-null only while a cell is lifted; this state switches interception and touch handling
     * into drag mode.
     */
    private View dragView;
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            int position = pointToPosition((int) downX, (int) downY);
            if (position == INVALID_POSITION) return;
            dragPosition = position;
            // Child views exist only for the visible rows, so the adapter position is shifted by
            // the first visible one.
            dragView = getChildAt(position - getFirstVisiblePosition());
            if (dragView != null) {
                dragView.setAlpha(0.6f);
                dragView.setScaleX(1.1f);
                dragView.setScaleY(1.1f);
            }
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the gesture once dragging starts.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid measure at the full height of all its rows.
        // Shifting by two keeps the size within the bits a MeasureSpec leaves for size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                        // Moving beyond the touch slop before the timeout cancels the pick-up, so
                        // scrolls and taps stay ordinary.
                        removeCallbacks(longPress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point, so the cell follows the finger from
                // where it was pressed.
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragPosition;
                dragView.setTranslationX(0);
                dragView.setTranslationY(0);
                dragView.setAlpha(1f);
                dragView.setScaleX(1f);
                dragView.setScaleY(1f);
                dragView = null;
                dragPosition = AdapterView.INVALID_POSITION;
                // A cancel, a drop outside any cell, or a drop on the starting cell only resets
                // the cell, with no callback.
                if (ev.getAction() == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != from
                        && onChangeListener != null) {
                    onChangeListener.onChange(from, target);
                }
                return true;
            default:
                return true;
        }
    }
}
