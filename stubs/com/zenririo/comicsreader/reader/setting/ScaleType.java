// Stand-in for com.zenririo.comicsreader.reader.setting.ScaleType (comic page reader library): how an image fills its page.
package com.zenririo.comicsreader.reader.setting;

public enum ScaleType {
    FIT_CENTER, FIT_XY
}
