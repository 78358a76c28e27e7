// Stand-in for the e-book engine's minified boolean option (org.geometerplus.zlibrary.a.l.b_2): a() / a(b).
package org.geometerplus.zlibrary.a.l;

public class b_2 {

    private boolean value;

    public b_2(boolean value) {
        this.value = value;
    }

    public boolean a() {
        return value;
    }

    public void a(boolean value) {
        this.value = value;
    }
}
