// Stand-in for com.quadelia.hfrecyleviewlib.SingleLayoutRecyclerAdapter (header/footer RecyclerView
// library): header/footer adapter with one item layout; createHolder makes the holder, bindView binds it.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SingleLayoutRecyclerAdapter<T, VH extends RecyclerItemListeners> extends BaseHFAdapter<T> {

    protected int layoutId;

    public SingleLayoutRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract VH createHolder(View itemView);

    public abstract void bindView(VH holder, T item, int position);

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return createHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, T item, int dataPosition) {
        bindView((VH) holder, item, dataPosition);
    }
}
