// Stand-in for the HTML parser library's minified LinkTag (org.b.h.u): the a tag; F() its text, E() its href.
package org.b.h;

import org.b.e.TagNode;

public class u extends TagNode {

    public String F() {
        return plainText();
    }

    public String E() {
        org.b.a_2 href = d("href");
        return href == null ? "" : href.c();
    }
}
