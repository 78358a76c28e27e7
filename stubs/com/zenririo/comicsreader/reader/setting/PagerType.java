// Stand-in for com.zenririo.comicsreader.reader.setting.PagerType (comic page reader library): kind of page: a comic image, or an extra page made by the listener (TYPE_OTHER).
package com.zenririo.comicsreader.reader.setting;

public enum PagerType {
    TYPE_PAGER, TYPE_OTHER
}
