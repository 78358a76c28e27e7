// Stand-in for the e-book engine's minified integer option (org.geometerplus.zlibrary.a.l.f): a() / a(n).
package org.geometerplus.zlibrary.a.l;

public class f {

    private int value;

    public f(int value) {
        this.value = value;
    }

    public int a() {
        return value;
    }

    public void a(int value) {
        this.value = value;
    }
}
