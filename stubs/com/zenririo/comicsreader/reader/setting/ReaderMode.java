// Stand-in for com.zenririo.comicsreader.reader.setting.ReaderMode (comic page reader library): how the pages are laid out: a vertical list (portrait or landscape) or one page at a time in a pager.
package com.zenririo.comicsreader.reader.setting;

public enum ReaderMode {
    MODE_PORTRAIT_LIST, MODE_LAND_LIST, MODE_VIEWPAGER
}
