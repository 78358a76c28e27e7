// Stand-in for the e-book engine's minified Bookmark (org.geometerplus.a.a.g): d() its text, j() chapter,
// k() paragraph, l() character.
package org.geometerplus.a.a;

import org.geometerplus.zlibrary.b.c.ae;

public class g extends ae {

    private final String text;

    public g(String text, int chapter, int paragraph, int character) {
        super(chapter, paragraph, character);
        this.text = text;
    }

    public String d() {
        return text;
    }
}
