// Stand-in for the danmaku library's minified DanmakuLoaderFactory (master.flame.danmaku.b.a.a.c_2): a(tag)
// gives the loader for a data format; b is the tag of the JSON format, the only one the stand-in reads.
package master.flame.danmaku.b.a.a;

public class c_2 {

    public static final String b = "json";

    public static a_2 a(String tag) {
        return b.equals(tag) ? new a_2() : null;
    }
}
