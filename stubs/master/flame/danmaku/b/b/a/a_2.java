// Stand-in for the danmaku library's minified AndroidDisplayer (master.flame.danmaku.b.b.a.a_2): what the
// danmaku are drawn on; e() is the screen density.
package master.flame.danmaku.b.b.a;

import android.content.res.Resources;

public class a_2 {

    public float e() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
