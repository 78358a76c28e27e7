// Stand-in for the HTML parser library's minified Node (org.b.b_2): one node of a parsed page; f() its
// parent (null at the top), l() its text.
package org.b;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2 {

    private b_2 parent;
    private final List<b_2> children = new ArrayList<b_2>();

    public b_2 f() {
        return parent;
    }

    public abstract String l();

    public void add(b_2 child) {
        child.parent = this;
        children.add(child);
    }

    public List<b_2> children() {
        return children;
    }

    /** The text of this node and everything below it. */
    public String plainText() {
        StringBuilder text = new StringBuilder();
        appendText(text);
        return text.toString();
    }

    protected void appendText(StringBuilder text) {
        for (b_2 child : children) {
            child.appendText(text);
        }
    }

    /** Visits this node, then everything below it, in document order. */
    public void accept(d_2 visitor) {
        visitor.a(this);
        for (b_2 child : new ArrayList<b_2>(children)) {
            child.accept(visitor);
        }
    }
}
