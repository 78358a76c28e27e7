// Stand-in for com.quadelia.hfrecyleviewlib.a.b_2 (header/footer RecyclerView library, minified name):
// visible adapter positions of a RecyclerView.
package com.quadelia.hfrecyleviewlib.a;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils;

public class b_2 {

    /** First visible position. */
    public static int a(RecyclerView recyclerView) {
        return RecyclerViewUtils.findFirstVisibleItemPosition(recyclerView);
    }

    /** Last completely visible position (last visible one for other layout managers). */
    public static int b(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView == null ? null : recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
        }
        return RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);
    }

    /** Last visible position. */
    public static int c(RecyclerView recyclerView) {
        return RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);
    }
}
