// Stand-in for com.quadelia.hfrecyleviewlib.SingleTypeAdapter (header/footer RecyclerView library):
// header/footer adapter whose items use one layout; newHolder (or buildViewHolder) makes the holder,
// bindItem binds it.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SingleTypeAdapter<VH extends RecyclerItemListeners, T> extends BaseHFAdapter<T> {

    protected int layoutId;

    public SingleTypeAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** Subclasses override this or buildViewHolder. */
    @SuppressWarnings("unchecked")
    public VH newHolder(View itemView) {
        return (VH) buildViewHolder(itemView);
    }

    public RecyclerItemListeners buildViewHolder(View itemView) {
        return newHolder(itemView);
    }

    /** Adapter position to data position. */
    public int getItemAt(int position) {
        return getRealPosition(position);
    }

    public abstract void bindItem(VH holder, T item, int position);

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return newHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, T item, int dataPosition) {
        bindItem((VH) holder, item, dataPosition);
    }
}
