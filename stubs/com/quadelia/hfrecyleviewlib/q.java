// Stand-in for com.quadelia.hfrecyleviewlib.q (header/footer RecyclerView library, minified name):
// the load-more scroll listener: a() when the last item is reached, b() when the top is reached,
// d() when the load has finished.
package com.quadelia.hfrecyleviewlib;

public abstract class q extends LoadMoreScrollListener {

    public abstract void a();

    public void b() {
    }

    public void d() {
        loadFinished();
    }

    @Override
    public void onLoadMore() {
        a();
    }

    @Override
    public void onReachTop() {
        b();
    }
}
