// Stand-in for the danmaku library's minified DanmakuTimer (master.flame.danmaku.b.b.e): a is the current
// time in ms of the danmaku view's clock.
package master.flame.danmaku.b.b;

public class e {
    public long a;
}
