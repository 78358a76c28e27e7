// Stand-in for the HTML parser library's minified class holding a static switch (org.b.g.e): a is the
// library's strict-parsing flag; the stand-in parser is always lenient.
package org.b.g;

public class e {
    public static boolean a = true;
}
