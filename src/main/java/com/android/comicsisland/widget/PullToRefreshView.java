/*
 * The view stacks a generated header, the first other child as content, and a generated footer.
 * All movement comes from changing the header's top margin, which starts at minus the header
 * height so the header is hidden. onInterceptTouchEvent takes a vertical drag only when canPull
 * finds the content at the matching edge. onTouchEvent then moves the margin at half the finger's
 * speed, switches between pull and release, and on lift either starts a refresh or springs back. A
 * started refresh lasts until the owner calls the matching complete method, and while either side
 * is refreshing no new pull is taken.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Vertical container around one scrolling view (list, grid or scroll view). Pulled down while
 * the content is at its top it shows a header and, released far enough, calls
 * OnHeaderRefreshListener (refresh); pulled up at the bottom it calls OnFooterRefreshListener
 * (load more) unless {@link #finish} says there is nothing more. The owner ends each with
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * Per-side states: IDLE at rest, PULL while dragged short of the trigger distance, RELEASE
     * once lifting would trigger, REFRESHING from the listener call until the complete method.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** True when the list has no more pages: pulling up then does nothing. */
    public boolean finish;

    private View headerView;
    private View footerView;
    private TextView headerText;
    private TextView updatedText;
    private ProgressBar headerProgress;
    private TextView footerText;
    private ProgressBar footerProgress;
    private View contentView;
    private int headerHeight;
    private int footerHeight;
    private int headerState = STATE_IDLE;
    private int footerState = STATE_IDLE;
    /**
     * Side the current drag moves: 1 down (header), -1 up (footer), 0 none; set by canPull and
     * cleared when the finger lifts.
     */
    private int pullDirection;
    /**
     * Raw screen Y of the last handled event.
     */
    private float lastY;
    private final int touchSlop;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Header 60 dp and footer 50 dp; these sizes are also the pull distances that arm each
        // side.
        headerHeight = dp(60);
        footerHeight = dp(50);
        buildHeader(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void buildHeader(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(8), 0, 0, 0);
        headerText = new TextView(context);
        headerText.setTextColor(Color.parseColor("#999999"));
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setText(R.string.extra_ui_pull_refresh);
        texts.addView(headerText);
        updatedText = new TextView(context);
        updatedText.setTextColor(Color.parseColor("#bbbbbb"));
        updatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        updatedText.setVisibility(GONE);
        texts.addView(updatedText);
        header.addView(texts);
        headerView = header;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // A negative top margin equal to its height hides the header above the top edge; every
        // later shift of the content is done by changing this one margin.
        lp.topMargin = -headerHeight;
        // Index 0 places the header before any inflated children.
        addView(headerView, 0, lp);
    }

    private void buildFooter() {
        Context context = getContext();
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(GONE);
        footer.addView(footerProgress);
        footerText = new TextView(context);
        footerText.setTextColor(Color.parseColor("#999999"));
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setPadding(dp(8), 0, 0, 0);
        footerText.setText(R.string.extra_ui_pull_more);
        footer.addView(footerText);
        footerView = footer;
        // Added during onFinishInflate, so it comes after the inflated children; until then
        // footerView, footerText and footerProgress are null.
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content is the first child that is neither header nor footer; with no such child,
        // contentView stays null and canPull refuses every drag.
        buildFooter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                contentView = child;
                break;
            }
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerListener = listener;
    }

    /** Text under the header's message, e.g. the time of the last refresh. */
    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated == null) {
            updatedText.setVisibility(GONE);
        } else {
            updatedText.setVisibility(VISIBLE);
            updatedText.setText(lastUpdated);
        }
    }

    public void setUpdateVisible(boolean visible) {
        updatedText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Also used to spring back after a header pull is released short of the trigger.
     */
    public void onHeaderRefreshComplete() {
        headerState = STATE_IDLE;
        headerProgress.setVisibility(GONE);
        headerText.setText(R.string.extra_ui_pull_refresh);
        setHeaderTopMargin(-headerHeight);
    }

    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    /**
     * Pulling up pushes the header margin below minus its height, so ending the footer refresh
     * restores that margin too. The null check covers a call made before inflation finished, when
     * no footer exists yet.
     */
    public void onFooterRefreshComplete() {
        footerState = STATE_IDLE;
        if (footerProgress != null) {
            footerProgress.setVisibility(GONE);
            footerText.setText(R.string.extra_ui_pull_more);
        }
        setHeaderTopMargin(-headerHeight);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    /**
     * Reassigning the params requests a new layout, so every child shifts by the new margin.
     */
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.topMargin = topMargin;
        headerView.setLayoutParams(lp);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // lastY is set only on down, so a move is measured from the down point; beyond the touch
        // slop, the gesture is taken from the content when canPull allows it.
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Side effect: records the drag side in pullDirection for onTouchEvent. A header pull needs a
     * header listener and content at its top; a footer pull needs a footer listener, finish false
     * and content at its end.
     */
    private boolean canPull(float dy) {
        if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING || contentView == null) {
            return false;
        }
        if (dy > 0 && headerListener != null && isContentAtTop()) {
            pullDirection = 1;
            return true;
        }
        if (dy < 0 && footerListener != null && !finish && isContentAtBottom()) {
            pullDirection = -1;
            return true;
        }
        return false;
    }

    /**
     * For adapter views, at top means the first item is showing and not scrolled past the top
     * padding; an empty list counts as at the top. Other views use canScrollVertically(-1).
     */
    private boolean isContentAtTop() {
        if (contentView instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) contentView;
            if (list.getChildCount() == 0) return true;
            View first = list.getChildAt(0);
            return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
        }
        if (contentView instanceof ScrollView) {
            return contentView.getScrollY() <= 0;
        }
        return !contentView.canScrollVertically(-1);
    }

    /**
     * Example: in a 20-item list, item 19 last visible with its bottom at or above height minus
     * bottom padding counts as the end. A ScrollView is at its end when scrollY plus its height
     * reaches its child's height.
     */
    private boolean isContentAtBottom() {
        if (contentView instanceof AbsListView) {
            AbsListView list = (AbsListView) contentView;
            if (list.getChildCount() == 0) return true;
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        if (contentView instanceof ScrollView) {
            ScrollView sv = (ScrollView) contentView;
            View child = sv.getChildAt(0);
            return child == null || sv.getScrollY() + sv.getHeight() >= child.getHeight();
        }
        return !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // Down returns true so this view keeps receiving the rest of the gesture when no
                // child handled it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Halving gives the drag its resistance: a 120 px finger move shifts the margin by
                // 60 px. lastY moves on every event, so each step adds only the latest delta.
                float dy = (y - lastY) / 2f;
                lastY = y;
                int margin = (int) (getHeaderTopMargin() + dy);
                if (pullDirection == 1) {
                    // The margin never goes above hidden; at 0 the whole header shows and release
                    // is armed, which takes twice the header height of finger travel.
                    margin = Math.max(margin, -headerHeight);
                    setHeaderTopMargin(margin);
                    headerState = margin >= 0 ? STATE_RELEASE : STATE_PULL;
                    headerText.setText(headerState == STATE_RELEASE ? R.string.extra_ui_release_refresh : R.string.extra_ui_pull_refresh);
                } else if (pullDirection == -1) {
                    margin = Math.min(margin, -headerHeight);
                    setHeaderTopMargin(margin);
                    // The margin only falls from -headerHeight; release is armed after
                    // footerHeight more travel. Example: header 60 and footer 50 px arm it at
                    // margin -110, after about 100 px of finger movement.
                    footerState = Math.abs(margin) >= headerHeight + footerHeight ? STATE_RELEASE : STATE_PULL;
                    footerText.setText(footerState == STATE_RELEASE ? R.string.extra_ui_release_more : R.string.extra_ui_pull_more);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a lift, so a cancelled drag that was already armed
                // still starts a refresh.
                if (pullDirection == 1) {
                    if (headerState == STATE_RELEASE) {
                        headerState = STATE_REFRESHING;
                        // Margin 0 holds the header fully in view while refreshing.
                        setHeaderTopMargin(0);
                        headerProgress.setVisibility(VISIBLE);
                        headerText.setText(R.string.extra_ui_refreshing);
                        headerListener.onHeaderRefresh(this);
                    } else {
                        onHeaderRefreshComplete();
                    }
                } else if (pullDirection == -1) {
                    if (footerState == STATE_RELEASE) {
                        footerState = STATE_REFRESHING;
                        // Holds the footer in view until onFooterRefreshComplete.
                        setHeaderTopMargin(-(headerHeight + footerHeight));
                        footerProgress.setVisibility(VISIBLE);
                        footerText.setText(R.string.extra_ui_loading);
                        footerListener.onFooterRefresh(this);
                    } else {
                        onFooterRefreshComplete();
                    }
                }
                // Cleared so that the next gesture must pass canPull again before it moves
                // anything.
                pullDirection = 0;
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }
}
