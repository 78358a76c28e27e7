/*
 * The whole layout scrolls with scrollTo between 0 and maxScroll, which is the header height minus
 * the extra height. onMeasure makes the layout taller than its space, so the content under the tab
 * bar fills the view once the header is scrolled off. Touch interception decides for each gesture
 * whether the drag moves this layout or goes to the children, and contentAtTop checks that no
 * inner view can still scroll up. onScrollChanged turns each change of offset into listener calls.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.comics.hotoon.oversea.R;

/**
 * A page with a header that scrolls away and a tab bar that then sticks at the top: its first
 * child is the header, the tab bar is R.id.id_stickynavlayout_indicator (else the second child)
 * and the rest (the pager) fills the height under the tab bar. Dragging up first hides the
 * header; dragging down shows it again once the content is at its top. OnSizeChangeListener gets
 * the scroll offset, OnCanTopScrollerListener whether the header is fully shown.
 */
public class StickyNavLayout extends LinearLayout {

    public interface OnSizeChangeListener {
        void onChange(int currentY);
    }

    public interface OnCanTopScrollerListener {
        void canTopScroller(boolean isTop);
    }

    private View topView;
    private View indicatorView;
    private int indicatorExtraHeight;
    /**
     * Largest offset, where the header is hidden except for indicatorExtraHeight; recomputed in
     * onSizeChanged.
     */
    private int maxScroll;
    /**
     * During interception this stays at the down point until a drag is taken, so dy there is the
     * whole movement since the finger went down.
     */
    private float lastY;
    private boolean dragging;
    private final int touchSlop;
    private final OverScroller scroller;
    private OnSizeChangeListener sizeChangeListener;
    private OnCanTopScrollerListener canTopScrollerListener;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public void setOnCanTopScrollerListener(OnCanTopScrollerListener listener) {
        this.canTopScrollerListener = listener;
    }

    /** Height kept above the tab bar when the header is hidden (e.g. a title bar). */
    public void setIndicatorExtraHeight(int height) {
        this.indicatorExtraHeight = height;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either view can be null when there are too few children.
        topView = getChildCount() > 0 ? getChildAt(0) : null;
        indicatorView = findViewById(R.id.id_stickynavlayout_indicator);
        if (indicatorView == null && getChildCount() > 1) {
            indicatorView = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int indicatorHeight = indicatorView == null ? 0 : indicatorView.getMeasuredHeight();
        // The content below the tab bar gets the height left once the header is hidden.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == topView || child == indicatorView || child.getVisibility() == GONE) continue;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // The height is written into the child's layout params as well. Example: height 1000,
            // tab bar 100 and extra 120 give content 780.
            lp.height = Math.max(0, height - indicatorHeight - indicatorExtraHeight);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) total += child.getMeasuredHeight();
        }
        // The height becomes the sum of the visible children, never less than the measured height:
        // header 400 + tab bar 100 + content 780 = 1280 for a 1000 px view, so the lower part
        // shows only by scrolling.
        setMeasuredDimension(getMeasuredWidth(), Math.max(height, Math.min(total, Integer.MAX_VALUE)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Header 400 and extra 120 give maxScroll 280, so 120 px of header stays above the tab bar
        // at full scroll; without a header nothing scrolls.
        maxScroll = topView == null ? 0 : Math.max(0, topView.getMeasuredHeight() - indicatorExtraHeight);
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == topView || child == indicatorView) continue;
            if (canScrollUp(child)) return false;
        }
        return true;
    }

    /**
     * Recurses through visible, shown descendants, so a scrollable view nested inside the content
     * is found too.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                if (c.getVisibility() == VISIBLE && c.isShown() && canScrollUp(c)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // A new touch stops a running scroller animation, so the finger takes over at the
                // current offset.
                if (!scroller.isFinished()) scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (Math.abs(dy) > touchSlop) {
                    // An upward drag is taken while the header is not fully hidden, a downward one
                    // only while it is partly hidden and nothing inside can scroll up first; with
                    // touchSlop 8, a 10 px upward move at scrollY 0 and maxScroll 280 is taken.
                    boolean hiding = dy < 0 && getScrollY() < maxScroll;
                    boolean showing = dy > 0 && getScrollY() > 0 && contentAtTop();
                    if (hiding || showing) {
                        dragging = true;
                        // Restarting lastY here makes onTouchEvent scroll only by the movement
                        // after the takeover.
                        lastY = y;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // Returning true keeps the rest of the gesture when no child consumed the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                lastY = y;
                // Moving the finger up gives a negative dy and a larger scrollY, which hides the
                // header.
                scrollTo(0, (int) (getScrollY() - dy));
                return true;
            default:
                dragging = false;
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to 0..maxScroll, e.g. -30 becomes 0, and skips unchanged offsets so the listeners
        // see no empty moves.
        y = Math.max(0, Math.min(y, maxScroll));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (sizeChangeListener != null) {
            sizeChangeListener.onChange(t);
        }
        // Fires only when the offset crosses zero: true when the header becomes fully shown, false
        // when it starts to hide.
        if (canTopScrollerListener != null && ((t == 0) != (oldt == 0))) {
            canTopScrollerListener.canTopScroller(t == 0);
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its current y through the clamping scrollTo
        // and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}
