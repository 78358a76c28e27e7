/*
 * Copies a tree of org.geometerplus.a.b.i nodes into a flat list by pre-order recursion over what
 * e() returns, so a list view can ask for a count and for items by position.
 */
package com.peltario.txtreaderlib.file;

import java.util.ArrayList;
import java.util.List;

/**
 * A table-of-contents tree flattened depth-first, parents before children, without the root.
 */
public class TocTree {
    private final List<Object> items = new ArrayList<Object>();

    public TocTree(org.geometerplus.a.b.i root) {
        if (root != null) {
            for (org.geometerplus.a.b.i child : root.e()) {
                add(child);
            }
        }
    }

    /**
     * Recursion depth equals tree depth; each node is added before its children, so its
     * descendants follow it directly in the list.
     */
    private void add(org.geometerplus.a.b.i node) {
        items.add(node);
        for (org.geometerplus.a.b.i child : node.e()) {
            add(child);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}
