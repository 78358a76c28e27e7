// Stand-in for the danmaku library's minified DanmakuFactory (master.flame.danmaku.b.c.b_2): a(type) makes
// an empty danmaku item; type 1 (right-to-left scrolling) is the only type the stand-in view draws.
package master.flame.danmaku.b.c;

import master.flame.danmaku.b.b.c_2;

public class b_2 {

    public static c_2 a(int type) {
        // Other types give null in this stub. The library also makes top, bottom and left-to-right
        // items.
        return type == 1 ? new c_2() : null;
    }
}
