// Stand-in for com.zenririo.comicsreader.reader.setting.Status (comic page reader library): the
// loading state of a page image and, for a failure, its cause.
package com.zenririo.comicsreader.reader.setting;

public class Status {

    private final LoadingStatus status;
    private final Throwable throwable;

    public Status(LoadingStatus status, Throwable throwable) {
        this.status = status;
        this.throwable = throwable;
    }

    public LoadingStatus getStatus() {
        return status;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
