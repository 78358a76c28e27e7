// Stand-in for SmartRefreshLayout's minified OnLoadmoreListener (com.scwang.smartrefresh.layout.d.b_2).
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

public interface b_2 {
    void a(h refreshLayout);
}
