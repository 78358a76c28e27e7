// Stand-in for the download library's minified DbException (com.b.a.d.b_2); the plain-named
// com.support.lib.exception.DbException is its parent, so either name catches it.
package com.b.a.d;

import com.support.lib.exception.DbException;

public class b_2 extends DbException {

    public b_2(String message) {
        super(message);
    }

    public b_2(Throwable cause) {
        super(cause);
    }
}
