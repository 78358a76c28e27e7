// Stand-in for the danmaku library's minified BaseDanmaku (master.flame.danmaku.b.b.c_2): one comment that
// flies across the page. k text, j time (ms on the view's clock), s text size, n text colour, t border
// colour (0: none), u padding, v priority, C live.
package master.flame.danmaku.b.b;

public class c_2 {
    public CharSequence k;
    public long j;
    public float s = 25f;
    public int n = 0xFFFFFFFF;
    public int t;
    public int u;
    public int v;
    public boolean C;
}
