/*
 * Claims every gesture from its parents at the first touch, then on each move hands it back if the
 * travel from the down point is more vertical than horizontal.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager placed inside another scrolling view: while the user swipes it sideways, the parents
 * are asked not to take the touch.
 */
public class InnerViewPager extends ViewPager {

    private float downX;
    private float downY;

    public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Blocking at down keeps a parent from taking the gesture before its direction is
                // known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean sideways = Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY);
                // Passing false lets the parents intercept again; for example, 5 px across and 40
                // px down gives the gesture to a vertical parent.
                getParent().requestDisallowInterceptTouchEvent(sideways);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
