// Stand-in for the download library's DbException under its plain name (com.support.lib.exception): the
// failure of a stored-object operation. The minified com.b.a.d.b_2 that DownloadManager throws extends it.
package com.support.lib.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
