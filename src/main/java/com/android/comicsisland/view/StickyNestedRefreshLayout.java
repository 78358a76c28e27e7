/*
 * Subclasses the library's NestedRefreshLayout without changing its touch handling. It passes the
 * three standard view constructors straight through and adds froceRefreshToState, a thin wrapper
 * over the parent's setRefreshing.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;

/**
 * Pull-to-refresh layout around a sticky header page (a community topic): the page tells it
 * with setIsIntercept whether it may take the pull (only while the page is at its top).
 */
public class StickyNestedRefreshLayout extends NestedRefreshLayout {

    public StickyNestedRefreshLayout(Context context) {
        super(context);
    }

    public StickyNestedRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyNestedRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the refreshing state (true) or ends it (false) without calling the listener. */
    public void froceRefreshToState(boolean refreshing) {
        setRefreshing(refreshing);
    }
}
