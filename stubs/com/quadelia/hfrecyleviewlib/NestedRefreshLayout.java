// Stand-in for com.quadelia.hfrecyleviewlib.NestedRefreshLayout (header/footer RecyclerView library):
// pull-to-refresh container. Dragging its content down from the top past the pull view's height
// starts a refresh and calls the refresh listener; refreshFinish()/finishRefresh()/a(..) end it.
// The pull view (setPullView) sits above the content; if it implements PullView it is told the
// progress.
package com.quadelia.hfrecyleviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NestedRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Minified name of the refresh listener: a() starts the refresh. */
    public interface a_2 {
        void a();
    }

    /** Optionally implemented by the pull view to follow the pull. */
    public interface PullView {
        void onPull(float fraction);

        void onRefreshing();

        void onRefreshFinish();
    }

    private OnRefreshListener onRefreshListener;
    private a_2 refreshListener;
    private View pullView;
    private boolean refreshing;
    private boolean intercept = true;
    private final int touchSlop;
    private float downY;
    private float lastOffset;
    private boolean dragging;

    public NestedRefreshLayout(Context context) {
        this(context, null);
    }

    public NestedRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(a_2 listener) {
        this.refreshListener = listener;
    }

    public void setPullView(View view) {
        if (pullView != null) {
            removeView(pullView);
        }
        pullView = view;
        if (view != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(view, 0, lp);
            view.setVisibility(INVISIBLE);
        }
    }

    public void setIsIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refresh) {
        if (refresh) {
            if (!refreshing) {
                refreshing = true;
                moveContent(threshold());
                if (pullView instanceof PullView) {
                    ((PullView) pullView).onRefreshing();
                }
            }
        } else {
            refreshFinish();
        }
    }

    public void refreshFinish() {
        refreshing = false;
        dragging = false;
        moveContent(0);
        if (pullView instanceof PullView) {
            ((PullView) pullView).onRefreshFinish();
        }
    }

    public void finishRefresh() {
        refreshFinish();
    }

    public void finishRefresh(boolean success) {
        refreshFinish();
    }

    /** Minified finishRefresh(). */
    public void a() {
        refreshFinish();
    }

    /** Minified finishRefresh(success). */
    public void a(boolean success) {
        refreshFinish();
    }

    /** Minified finishRefresh after the given delay in milliseconds. */
    public void a(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFinish();
            }
        }, delayMillis);
    }

    private View content() {
        for (int n = getChildCount() - 1; n >= 0; n--) {
            View child = getChildAt(n);
            if (child != pullView) {
                return child;
            }
        }
        return null;
    }

    private int threshold() {
        int h = pullView != null ? pullView.getMeasuredHeight() : 0;
        if (h <= 0) {
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        }
        return h;
    }

    private void moveContent(float offset) {
        lastOffset = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (pullView != null) {
            pullView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            pullView.setTranslationY(offset - pullView.getMeasuredHeight());
            if (pullView instanceof PullView && !refreshing) {
                ((PullView) pullView).onPull(Math.min(1f, offset / threshold()));
            }
        }
    }

    private boolean contentCanScrollUp() {
        View content = content();
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !intercept || refreshing) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(Math.max(0, (ev.getY() - downY) / 2f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (lastOffset >= threshold()) {
                    startRefresh();
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a refresh as a completed pull does: shows the pull view and calls the listener. */
    public void startRefresh() {
        setRefreshing(true);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.a();
        }
    }
}
