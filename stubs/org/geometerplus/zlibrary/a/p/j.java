// Stand-in for the e-book engine's minified line-spacing value (org.geometerplus.zlibrary.a.p.j): a value of
// 50 or more is a percentage of the text size (120: 1.2 lines), a smaller one extra pixels between lines.
package org.geometerplus.zlibrary.a.p;

public class j {

    public final float a;

    public j(float spacing) {
        this.a = spacing;
    }
}
