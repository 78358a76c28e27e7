// Stand-in for the CHM library's minified ChmTopicsTree (org.a.j): one node of the table of contents;
// a its title, b its path, e its level, d its children. a(level) numbers the levels below this node,
// a(visitor) visits this node and all below it, in order.
package org.a;

import java.util.ArrayList;
import java.util.List;

public class j {
    public String a = "";
    public String b = "";
    public int e;
    public List<j> d = new ArrayList<j>();

    public void a(int level) {
        e = level;
        for (j child : d) {
            child.a(level + 1);
        }
    }

    public void a(m_2 visitor) {
        visitor.a(this);
        for (j child : d) {
            child.a(visitor);
        }
    }
}
