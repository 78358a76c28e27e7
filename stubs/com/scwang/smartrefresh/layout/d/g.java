// Stand-in for SmartRefreshLayout's minified pull listener (com.scwang.smartrefresh.layout.d.g): a(...) while
// the header is pulled, b(...) while it springs back after release.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.e;

public interface g {
    void a(e kernel, float percent, int offset, int headerHeight, int extendHeight);

    void b(e kernel, float percent, int offset, int headerHeight, int extendHeight);
}
