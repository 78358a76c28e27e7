// Stand-in for com.quadelia.hfrecyleviewlib.ScrollEdgeListener (header/footer RecyclerView library):
// calls onReachStart / onReachEnd once when the list is dragged against its first / last edge;
// reset() arms them again.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollEdgeListener extends RecyclerView.OnScrollListener {

    private boolean startReported;
    private boolean endReported;

    public abstract void onReachStart();

    public abstract void onReachEnd();

    public void reset() {
        startReported = false;
        endReported = false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        boolean atStart = !recyclerView.canScrollVertically(-1) && !recyclerView.canScrollHorizontally(-1);
        boolean atEnd = !recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1);
        if (atStart && !startReported) {
            startReported = true;
            onReachStart();
        } else if (atEnd && !endReported) {
            endReported = true;
            onReachEnd();
        }
    }
}
