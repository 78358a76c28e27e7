// Stand-in for com.zenririo.comicsreader.reader.setting.PagerMode (comic page reader library): direction of a page change in layout order.
package com.zenririo.comicsreader.reader.setting;

public enum PagerMode {
    PREV_PAGER, NEXT_PAGER
}
