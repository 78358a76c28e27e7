// Stand-in for com.quadelia.hfrecyleviewlib.ItemBinder (header/footer RecyclerView library):
// header/footer adapter with one item layout; createViewHolder makes the holder, bindItem binds it.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemBinder extends BaseHFAdapter<Object> {

    protected int layoutId;

    public ItemBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract RecyclerItemListeners createViewHolder(View view);

    public abstract void bindItem(RecyclerItemListeners holder, Object item, int position);

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return createViewHolder(view);
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, Object item, int dataPosition) {
        bindItem((RecyclerItemListeners) holder, item, dataPosition);
    }
}
