// Stand-in for the e-book engine's minified page-turn settings (org.geometerplus.zlibrary.a.q.c_2): a_2 is
// the page-turn animation; the stand-in widget turns pages without animation whichever is chosen.
package org.geometerplus.zlibrary.a.q;

public class c_2 {

    public enum a_2 {
        none, curl, slide, shift
    }
}
