/*
 * Reads each gesture's down and up points before the pager handles them. When the horizontal
 * travel passes a threshold on the first or last page, it calls the listener. The pager itself
 * still gets every event and handles paging between inner pages as usual.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager of the reader that notices a swipe past its ends: a drag to the left on the last
 * page calls PagerListener.leftPager(), a drag to the right on the first page rightPager() (the
 * reader then opens the next or previous chapter).
 */
public class EndViewPager extends ViewPager {

    public interface PagerListener {
        /** Swiped left (towards the following page) while on the last page. */
        void leftPager();

        /** Swiped right (towards the preceding page) while on the first page. */
        void rightPager();
    }

    private PagerListener endPager;
    private float downX;
    private final int minDistance;

    public EndViewPager(Context context) {
        this(context, null);
    }

    public EndViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four touch slops: with a slop of 8 px, a swipe must travel more than 32 px.
        minDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setEndPager(PagerListener listener) {
        this.endPager = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Negative dx means the finger moved left, towards the following page.
                float dx = ev.getX() - downX;
                PagerAdapter adapter = getAdapter();
                if (endPager != null && adapter != null && Math.abs(dx) > minDistance) {
                    int last = adapter.getCount() - 1;
                    // With a single page both ends apply: a left swipe calls leftPager and a right
                    // swipe calls rightPager.
                    if (dx < 0 && getCurrentItem() == last) {
                        endPager.leftPager();
                    } else if (dx > 0 && getCurrentItem() == 0) {
                        endPager.rightPager();
                    }
                }
                break;
            default:
                break;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown while the pager handles the event is caught, and
            // the event is reported as not handled.
            return false;
        }
    }
}
