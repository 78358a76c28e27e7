// Stand-in for the download library's minified HttpException (com.b.a.d.c_2): a failed download, with the
// HTTP status when there was one (0 otherwise).
package com.b.a.d;

public class c_2 extends Exception {

    private final int code;

    public c_2(int code, String message) {
        super(message);
        this.code = code;
    }

    public c_2(Throwable cause) {
        super(cause);
        this.code = 0;
    }
}
