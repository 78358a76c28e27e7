// Stand-in for the download library's minified ResponseInfo (com.b.a.e.d_2): the result of a finished
// request (for a download, the saved file) and its HTTP status.
package com.b.a.e;

public class d_2<T> {

    public final T a;
    public final int b;

    public d_2(T result, int statusCode) {
        this.a = result;
        this.b = statusCode;
    }
}
