// Stand-in for SmartRefreshLayout's minified scroll-boundary helper (com.scwang.smartrefresh.layout.e.d_2):
// a(view) tells whether the view can still scroll up (towards its top).
package com.scwang.smartrefresh.layout.e;

import android.view.View;

public class d_2 {

    public static boolean a(View view) {
        return view.canScrollVertically(-1);
    }
}
