// Stand-in for the e-book engine's minified hyperlink action (org.geometerplus.android.fbreader.c_2): the
// stand-in engine keeps no links, so there is never a hyperlink to follow.
package org.geometerplus.android.fbreader;

import org.geometerplus.a.c.g;
import org.geometerplus.a.c.h;

public class c_2 extends g {

    public c_2(h app) {
        super(app);
    }

    @Override
    protected void a(Object... params) {
    }
}
