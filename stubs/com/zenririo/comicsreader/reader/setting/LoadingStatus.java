// Stand-in for com.zenririo.comicsreader.reader.setting.LoadingStatus (comic page reader library): state of a page image load.
package com.zenririo.comicsreader.reader.setting;

public enum LoadingStatus {
    STATUS_LOADING, STATUS_LOADING_SUCCESS, STATUS_LOADING_FAIL
}
