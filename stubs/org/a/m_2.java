// Stand-in for the CHM library's minified topics-tree visitor (org.a.m_2): told about each node.
package org.a;

public interface m_2 {
    void a(j node);
}
