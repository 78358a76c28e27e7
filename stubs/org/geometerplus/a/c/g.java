// Stand-in for the e-book engine's minified action base (org.geometerplus.a.c.g): a named action of the
// reader app; a(params) runs it.
package org.geometerplus.a.c;

public abstract class g {

    protected final h app;

    public g(h app) {
        this.app = app;
    }

    protected abstract void a(Object... params);
}
