/*
 * Adapts the library's no-argument refresh callback to one that receives this layout, so a handler
 * can tell which layout asked for the refresh.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;

/**
 * Pull-to-refresh container whose listener receives the layout itself
 * (OnRefreshListener.onRefresh(PullToRefreshLayout)).
 */
public class PullToRefreshLayout extends NestedRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // A null listener clears the base listener rather than being wrapped, so no wrapper can
        // call a missing listener.
        super.setOnRefreshListener(listener == null ? null : new NestedRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshLayout.this);
            }
        });
    }
}
