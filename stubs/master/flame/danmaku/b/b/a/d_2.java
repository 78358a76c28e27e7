// Stand-in for the danmaku library's minified Danmakus (master.flame.danmaku.b.b.a.d_2): a list of danmaku
// items in the order they were added.
package master.flame.danmaku.b.b.a;

import master.flame.danmaku.b.b.c_2;
import master.flame.danmaku.b.b.k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class d_2 implements k {

    private final List<c_2> items = new ArrayList<c_2>();

    @Override
    public void a(c_2 danmaku) {
        items.add(danmaku);
    }

    @Override
    public Iterator<c_2> iterator() {
        return items.iterator();
    }
}
