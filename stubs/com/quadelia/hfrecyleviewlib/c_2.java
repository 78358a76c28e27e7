// Stand-in for com.quadelia.hfrecyleviewlib.c_2 (header/footer RecyclerView library, minified name):
// the base view holder that reports item clicks (e) and long clicks (f) with the adapter position.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class c_2 extends RecyclerView.ViewHolder {

    /** Item click: view and adapter position. */
    public interface e {
        void OnItemClick(View view, int position);
    }

    /** Item long click: view and adapter position. */
    public interface f {
        void a(View view, int position);
    }

    private e itemClickListener;
    private f itemLongClickListener;

    public c_2(View itemView) {
        this(itemView, null, null);
    }

    public c_2(View itemView, e itemClick, f longClick) {
        super(itemView);
        setItemListeners(itemClick, longClick);
    }

    /**
     * Wires the item view to the given listeners (null removes them).
     */
    public void setItemListeners(e itemClick, f longClick) {
        this.itemClickListener = itemClick;
        this.itemLongClickListener = longClick;
        if (itemClick != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.OnItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
        if (longClick != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.a(v, getAdapterPosition());
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
