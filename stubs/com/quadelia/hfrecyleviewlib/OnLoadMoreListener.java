// Stand-in for com.quadelia.hfrecyleviewlib.OnLoadMoreListener (header/footer RecyclerView library).
package com.quadelia.hfrecyleviewlib;

public interface OnLoadMoreListener {
    void onLoadMore();

    void onRefresh();
}
