// Stand-in for com.quadelia.hfrecyleviewlib.f (header/footer RecyclerView library, minified name):
// the grid span lookup where header and footer rows take the whole width.
package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.GridLayoutManager;

public class f extends HFSpanSizeLookup {

    public void a(BaseHFAdapter<?> adapter) {
        setAdapter(adapter);
    }

    public void a(GridLayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }
}
