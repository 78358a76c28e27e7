// Stand-in for the HTML parser library's minified Attribute (org.b.a_2): c() its value.
package org.b;

public class a_2 {

    private final String value;

    public a_2(String value) {
        this.value = value;
    }

    public String c() {
        return value;
    }
}
