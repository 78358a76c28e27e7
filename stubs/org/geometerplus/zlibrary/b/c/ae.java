// Stand-in for the e-book engine's minified text position (org.geometerplus.zlibrary.b.c.ae): j() chapter,
// k() paragraph, l() character.
package org.geometerplus.zlibrary.b.c;

public class ae {

    private final int chapter;
    private final int paragraph;
    private final int character;

    public ae(int chapter, int paragraph, int character) {
        this.chapter = chapter;
        this.paragraph = paragraph;
        this.character = character;
    }

    public int j() {
        return chapter;
    }

    public int k() {
        return paragraph;
    }

    public int l() {
        return character;
    }
}
