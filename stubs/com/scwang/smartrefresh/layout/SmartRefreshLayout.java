// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), minified members: a(header view) sets the
// header, a(g) the pull listener, a(b_2) the load-more listener; A() finishes a load-more, m(true) stops
// further loading. Pulling the content down past its top shows the header and reports the pull; pulling it
// up past its bottom and letting go far enough asks for more.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.e;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.g;

public class SmartRefreshLayout extends FrameLayout implements h, e {

    private View header;
    private g pullListener;
    private b_2 loadMoreListener;
    private boolean noMoreData;
    private boolean loading;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private int offset;
    private ValueAnimator springBack;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout a(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(offset);
        return this;
    }

    public SmartRefreshLayout a(g listener) {
        this.pullListener = listener;
        return this;
    }

    public SmartRefreshLayout a(b_2 listener) {
        this.loadMoreListener = listener;
        return this;
    }

    /**
     * In this stub this only clears the loading flag so that another load-more can start;
     * SmartRefreshLayout also closes its footer with an animation.
     */
    @Override
    public h A() {
        loading = false;
        return this;
    }

    /**
     * This stub has no footer, so the flag only stops later load-more pulls; SmartRefreshLayout
     * also passes the state on to its footer.
     */
    @Override
    public h m(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        int height = header == null ? 0 : header.getHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !noMoreData && !loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (content != null && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && !content.canScrollVertically(-1)
                            || dy < 0 && !content.canScrollVertically(1) && canLoadMore()) {
                        dragging = true;
                        downY = event.getY();
                        if (springBack != null) {
                            springBack.cancel();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) ((event.getY() - downY) / 2);
                if (offset >= 0 && pulled < 0 && !canLoadMore()) {
                    pulled = 0;
                }
                moveTo(pulled);
                if (offset > 0 && pullListener != null) {
                    int height = headerHeight();
                    pullListener.a(this, offset / (float) height, offset, height, height);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Releasing here only springs back to zero and, when pulled up past the header height, asks
     * for more; a pull down never starts a refresh, unlike SmartRefreshLayout, which holds its
     * header open and refreshes when released far enough.
     */
    private void release() {
        if (offset < 0 && -offset >= headerHeight() && canLoadMore()) {
            loading = true;
            loadMoreListener.a(this);
        }
        springBack = ValueAnimator.ofInt(offset, 0);
        springBack.setDuration(250);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
                if (offset >= 0 && pullListener != null) {
                    int height = headerHeight();
                    pullListener.b(SmartRefreshLayout.this, offset / (float) height, offset, height, height);
                }
            }
        });
        springBack.start();
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - header.getHeight());
        }
    }
}
