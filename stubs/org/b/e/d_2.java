// Stand-in for the HTML parser library's minified TextNode (org.b.e.d_2): text between tags, as written
// (character references not yet decoded).
package org.b.e;

import org.b.b_2;

public class d_2 extends b_2 {

    private final String text;

    public d_2(String text) {
        this.text = text;
    }

    @Override
    public String l() {
        return text;
    }

    @Override
    protected void appendText(StringBuilder builder) {
        builder.append(text);
    }
}
