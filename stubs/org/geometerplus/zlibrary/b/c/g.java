// Stand-in for the e-book engine's minified fixed text position (org.geometerplus.zlibrary.b.c.g):
// chapter, paragraph and character.
package org.geometerplus.zlibrary.b.c;

public class g extends ae {
    public g(int chapter, int paragraph, int character) {
        super(chapter, paragraph, character);
    }
}
