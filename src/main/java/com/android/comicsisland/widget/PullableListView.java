/*
 * The list registers itself as its own scroll listener and keeps any listener set from outside in
 * outerScrollListener, forwarding both callbacks to it, so the end-of-list check in onScroll
 * always runs. A load is requested once when the last item comes into view, and the loading flag
 * blocks further requests until loadingFinish clears it.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * List that asks its OnLoadMoreListener for the next page when scrolled to the end, showing a
 * "loading" footer meanwhile (loadingFinish() ends it; setLoadmoreVisible shows or hides it).
 * setBottomBlankView adds or removes a blank strip at the very end.
 */
public class PullableListView extends android.widget.ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore(PullableListView pullableListView);
    }

    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener outerScrollListener;
    private final TextView loadMoreView;
    private final View blankView;
    /**
     * True from the load request until loadingFinish; stops the repeated onScroll calls from
     * asking again.
     */
    private boolean loading;
    private boolean loadMoreEnabled = true;
    private boolean blankAdded;

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        loadMoreView.setTextColor(Color.parseColor("#999999"));
        loadMoreView.setText(R.string.extra_ui_loading);
        loadMoreView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        loadMoreView.setVisibility(GONE);
        blankView = new View(context);
        blankView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        // super is called because this class's own setOnScrollListener only stores the outside
        // listener.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        // The loading footer is added only when it is not already attached; addFooterView marks it
        // not selectable.
        if (getFooterViewsCount() == 0 || loadMoreView.getParent() == null) {
            addFooterView(loadMoreView, null, false);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.outerScrollListener = listener;
    }

    /** The page asked for has arrived (or failed). */
    public void loadingFinish() {
        loading = false;
        loadMoreView.setVisibility(GONE);
    }

    /** Whether more pages can be asked for. */
    public void setLoadmoreVisible(boolean visible) {
        // Turning this off hides the footer at once; turning it on only allows the next request,
        // and the footer reappears when that request starts.
        loadMoreEnabled = visible;
        if (!visible) {
            loadMoreView.setVisibility(GONE);
        }
    }

    /**
     * Repeated show calls add the strip only once; hide always calls removeFooterView, whether or
     * not the strip was added.
     */
    public void setBottomBlankView(boolean show) {
        if (show && !blankAdded) {
            addFooterView(blankView, null, false);
            blankAdded = true;
        } else if (!show) {
            removeFooterView(blankView);
            blankAdded = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Example: 20 items with first visible 14 and 6 visible reach 20 and trigger a request;
        // totalItemCount includes footers. An empty list or one with no laid-out children is
        // skipped. The flag is set before the listener runs, so scrolling caused by the listener
        // cannot make a second request.
        if (loadMoreListener != null && loadMoreEnabled && !loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && getChildCount() > 0) {
            loading = true;
            loadMoreView.setVisibility(VISIBLE);
            loadMoreListener.onLoadMore(this);
        }
    }
}
