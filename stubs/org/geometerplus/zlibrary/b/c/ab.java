// Stand-in for the e-book engine's minified text view base (org.geometerplus.zlibrary.b.c.ab): a_2 is a page
// position, a the current place and b the whole (counted in paragraphs).
package org.geometerplus.zlibrary.b.c;

public abstract class ab {

    public static class a_2 {
        public final int a;
        public final int b;

        public a_2(int current, int total) {
            this.a = current;
            this.b = total;
        }
    }
}
