// Stand-in for the e-book engine's minified TOCTree (org.geometerplus.a.b.i): a() the title, b() the
// reference (its a is the chapter number), e() the children.
package org.geometerplus.a.b;

import java.util.ArrayList;
import java.util.List;

public class i {

    public static class Reference {
        public final int a;

        public Reference(int chapter) {
            this.a = chapter;
        }
    }

    private final String title;
    private final Reference reference;
    private final List<i> children = new ArrayList<i>();

    public i(String title, int chapter) {
        this.title = title;
        this.reference = new Reference(chapter);
    }

    public String a() {
        return title;
    }

    public Reference b() {
        return reference;
    }

    public List<i> e() {
        return children;
    }
}
