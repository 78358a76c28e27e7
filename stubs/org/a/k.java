// Stand-in for the CHM library's minified ChmUnitInfo (org.a.k): e the unit's path, d its flags.
package org.a;

public class k {
    public String e;
    public int d;
}
