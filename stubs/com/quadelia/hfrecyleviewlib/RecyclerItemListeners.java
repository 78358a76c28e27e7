// Stand-in for com.quadelia.hfrecyleviewlib.RecyclerItemListeners (header/footer RecyclerView library):
// view holder that reports item clicks and long clicks; same holder as the minified c_2.
package com.quadelia.hfrecyleviewlib;

import android.view.View;

public class RecyclerItemListeners extends c_2 {

    public interface OnItemClickListener extends c_2.e {
    }

    public interface OnItemLongClickListener extends c_2.f {
    }

    public RecyclerItemListeners(View itemView) {
        super(itemView);
    }

    public RecyclerItemListeners(View itemView, OnItemClickListener itemClick, OnItemLongClickListener longClick) {
        super(itemView, itemClick, longClick);
    }
}
