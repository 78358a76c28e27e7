// Stand-in for com.quadelia.hfrecyleviewlib.LoadMoreScrollListener (header/footer RecyclerView library):
// scroll listener that calls onLoadMore once when the list is scrolled to its last item (again only
// after loadFinished / finishLoading), and onReachTop / onScrollToTop when scrolled back to the top.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;

import com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private boolean loading;

    public abstract void onLoadMore();

    public void onReachTop() {
    }

    public void onScrollToTop() {
    }

    public void loadFinished() {
        loading = false;
    }

    public void finishLoading() {
        loadFinished();
    }

    public void resetLoadState() {
        loadFinished();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 || dx > 0) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null || loading) {
                return;
            }
            int last = RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);
            if (last != RecyclerView.NO_POSITION && last >= adapter.getItemCount() - 1) {
                loading = true;
                onLoadMore();
            }
        } else if (dy < 0 || dx < 0) {
            if (!recyclerView.canScrollVertically(-1) && !recyclerView.canScrollHorizontally(-1)) {
                onReachTop();
                onScrollToTop();
            }
        }
    }
}
