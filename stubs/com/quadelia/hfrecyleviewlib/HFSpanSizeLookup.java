// Stand-in for com.quadelia.hfrecyleviewlib.HFSpanSizeLookup (header/footer RecyclerView library):
// in a grid, header and footer rows take the whole width, items one span.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.GridLayoutManager;

public class HFSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private BaseHFAdapter<?> adapter;
    private GridLayoutManager layoutManager;

    public void setAdapter(BaseHFAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter != null && layoutManager != null && (adapter.isHeader(position) || adapter.isFooter(position))) {
            return layoutManager.getSpanCount();
        }
        return 1;
    }
}
