// Stand-in for com.quadelia.hfrecyleviewlib.k (header/footer RecyclerView library, minified name):
// header/footer adapter whose items all use one layout; b(view) makes the holder, a(holder, item,
// position) binds it.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class k<T, VH extends c_2> extends BaseHFAdapter<T> {

    protected int layoutId;

    public k() {
    }

    public k(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract void a(VH holder, T item, int position);

    public abstract VH b(View rootView);

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return b(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, T item, int dataPosition) {
        a((VH) holder, item, dataPosition);
    }
}
