// Stand-in for the HTML parser library's minified NodeVisitor (org.b.d_2): a(node) is told about each node.
package org.b;

public interface d_2 {
    boolean a(b_2 node);
}
