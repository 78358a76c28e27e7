// Stand-in for SmartRefreshLayout's minified RefreshKernel (com.scwang.smartrefresh.layout.a.e): the layout
// that moves the header, as handed to the pull listeners.
package com.scwang.smartrefresh.layout.a;

public interface e {
}
