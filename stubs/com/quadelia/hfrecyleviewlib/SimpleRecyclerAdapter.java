// Stand-in for com.quadelia.hfrecyleviewlib.SimpleRecyclerAdapter (header/footer RecyclerView library):
// header/footer adapter with one item layout; onCreateHolder makes the holder, onBindData binds it.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleRecyclerAdapter<T> extends BaseHFAdapter<T> {

    protected int layoutId;

    public SimpleRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract RecyclerItemListeners onCreateHolder(View view);

    public abstract void onBindData(RecyclerItemListeners holder, Object data, int position);

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return onCreateHolder(view);
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, T item, int dataPosition) {
        onBindData((RecyclerItemListeners) holder, item, dataPosition);
    }
}
