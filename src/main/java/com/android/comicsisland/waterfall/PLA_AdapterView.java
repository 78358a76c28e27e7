/*
 * Lets click listeners take either waterfall list through one type that offers just its adapter
 * and context; ListView already supplies both methods for PLA_AbsListView.
 */
package com.android.comicsisland.waterfall;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;

/**
 * An adapter-backed view of the waterfall lists (PLA_AbsListView, MultiColumnListView), as its
 * item-click listener sees it.
 */
public interface PLA_AdapterView<T extends Adapter> {

    interface OnItemClickListener {
        /** position counts the list's header views, as in a ListView. */
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    T getAdapter();

    Context getContext();
}
