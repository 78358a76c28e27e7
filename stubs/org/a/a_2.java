// Stand-in for the CHM library's minified ChmEnumerator (org.a.a_2): told about each listed unit.
package org.a;

public interface a_2 {
    void a(k unit);
}
