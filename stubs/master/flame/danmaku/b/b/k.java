// Stand-in for the danmaku library's minified IDanmakus (master.flame.danmaku.b.b.k): a set of danmaku items.
package master.flame.danmaku.b.b;

public interface k extends Iterable<c_2> {
    void a(c_2 danmaku);
}
