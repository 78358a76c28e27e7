// Stand-in for the e-book engine's minified style collection (org.geometerplus.zlibrary.b.c.a.g): a() the
// shared one; d() its base style: k the base font size (sp), i the font-size index (20 = 100%, each step
// 10%), d hyphenation.
package org.geometerplus.zlibrary.b.c.a;

import org.geometerplus.zlibrary.a.l.b_2;
import org.geometerplus.zlibrary.a.l.f;

public class g {

    public static class Base {
        public final f k = new f(20);
        public final f i = new f(20);
        public final b_2 d = new b_2(false);
    }

    private static final g INSTANCE = new g();

    private final Base base = new Base();

    public static g a() {
        return INSTANCE;
    }

    public Base d() {
        return base;
    }
}
