// Stand-in for SmartRefreshLayout's minified RefreshLayout (com.scwang.smartrefresh.layout.a.h):
// A() finishes a load-more, m(true) says there is no more to load.
package com.scwang.smartrefresh.layout.a;

public interface h {
    h A();

    h m(boolean noMoreData);
}
