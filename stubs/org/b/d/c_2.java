// Stand-in for the HTML parser library's minified Lexer (org.b.d.c_2): reads a page.
package org.b.d;

public class c_2 {

    private final d_2 page;

    public c_2(d_2 page) {
        this.page = page;
    }

    public d_2 getPage() {
        return page;
    }
}
