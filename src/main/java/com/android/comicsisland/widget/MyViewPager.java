/*
 * Touches pass through onInterceptTouchEvent and onTouchEvent. While swiping is off, the pager
 * never intercepts and consumes its own touches without paging. In both modes, onTouchEvent
 * compares each up with the last down to detect a tap. An IllegalArgumentException from
 * ViewPager's own handling is caught and treated as not handled.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager (banners) that reports a single tap (a touch that neither moved nor lasted long) to
 * its OnSingleTouchListener, and whose swiping can be switched off (setScrollble).
 */
public class MyViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener onSingleTouchListener;
    private boolean scrollable = true;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Scaled platform touch slop; a tap must move less than this on both axes.
     */
    private final int touchSlop;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.onSingleTouchListener = listener;
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked; ACTION_DOWN and ACTION_UP carry no pointer index, so
        // secondary-pointer events fall to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // Example: a down at (100, 50) and an up at (104, 52) within the long-press
                // timeout count as a tap when the slop is above 4; a longer hold is not reported.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
            default:
                break;
        }
        // Returning true keeps the gesture here even when paging is off, so the tap check above
        // still receives the up event.
        if (!scrollable) {
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
