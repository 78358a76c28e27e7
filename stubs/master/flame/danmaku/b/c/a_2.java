// Stand-in for the danmaku library's minified BaseDanmakuParser (master.flame.danmaku.b.c.a_2): a(source)
// takes the data to parse, b() parses it into items, d() is the displayer they are drawn on.
package master.flame.danmaku.b.c;

import master.flame.danmaku.b.b.k;

public abstract class a_2 {

    protected Object source;
    private final master.flame.danmaku.b.b.a.a_2 displayer = new master.flame.danmaku.b.b.a.a_2();

    public a_2 a(Object source) {
        this.source = source;
        return this;
    }

    public master.flame.danmaku.b.b.a.a_2 d() {
        return displayer;
    }

    protected abstract k b();

    /** Called by the view when it prepares: the parsed items. */
    public k parse() {
        return b();
    }
}
