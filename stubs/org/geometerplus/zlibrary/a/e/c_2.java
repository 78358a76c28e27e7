// Stand-in for the e-book engine's minified ZLFile (org.geometerplus.zlibrary.a.e.c_2): a book file.
package org.geometerplus.zlibrary.a.e;

import java.io.File;

public class c_2 {

    public final File a;

    public c_2(File file) {
        this.a = file;
    }
}
