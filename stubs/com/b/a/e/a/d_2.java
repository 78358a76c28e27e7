// Stand-in for the download library's minified RequestCallBack (com.b.a.e.a.d_2): b is the user tag
// (b()/a(tag) read and set it); c() start, a(total, current, uploading) progress, a(info) success,
// a(error, msg) failure, d() cancelled. Called on the main thread.
package com.b.a.e.a;

import com.b.a.d.c_2;

public abstract class d_2<T> {

    protected Object b;

    public Object b() {
        return b;
    }

    public void a(Object userTag) {
        this.b = userTag;
    }

    public void c() {
    }

    public void a(long total, long current, boolean isUploading) {
    }

    public abstract void a(com.b.a.e.d_2<T> responseInfo);

    public abstract void a(c_2 error, String msg);

    public void d() {
    }
}
