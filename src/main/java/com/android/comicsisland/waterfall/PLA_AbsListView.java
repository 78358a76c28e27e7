/*
 * Adapts the platform ListView to listener interfaces typed to this class. Each setter wraps the
 * given listener in the matching platform listener and forwards every callback unchanged except
 * for the source view, which is always this list. Passing null clears the platform listener.
 * Scroll-state constants and LayoutParams are also offered under this class's name, taken straight
 * from AbsListView.
 */
package com.android.comicsisland.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the waterfall list: a list with header views whose scroll and item-click listeners
 * receive the list itself (PLA_AbsListView / PLA_AdapterView).
 */
public class PLA_AbsListView extends ListView implements PLA_AdapterView<ListAdapter> {

    /**
     * Same callbacks and state values as AbsListView.OnScrollListener, but the view argument is
     * this list type.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        int SCROLL_STATE_TOUCH_SCROLL = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        int SCROLL_STATE_FLING = AbsListView.OnScrollListener.SCROLL_STATE_FLING;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** Layout parameters of the list's header and item views. */
    public static class LayoutParams extends AbsListView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public PLA_AbsListView(Context context) {
        super(context);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        if (listener == null) {
            super.setOnScrollListener(null);
            return;
        }
        // The wrapper replaces any scroll listener set before, so only one is active at a time.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * On this class, position and id come straight from the ListView, so header views are counted
     * in position; MultiColumnListView overrides this and never calls it.
     */
    public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The platform's parent argument is dropped in favour of this same list, seen as a
                // PLA_AdapterView.
                listener.onItemClick(PLA_AbsListView.this, view, position, id);
            }
        });
    }
}
