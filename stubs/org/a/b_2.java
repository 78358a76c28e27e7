// Stand-in for the CHM library's minified ChmFile (org.a.b_2). CHM reading (ITSF directory, LZX
// compression) is not provided: opening a file always fails with an IOException, so no CHM book opens.
// a(path) finds a unit, b(unit) reads it, a(flags, enumerator) lists units, a() the table of contents,
// t the title.
package org.a;

import java.io.IOException;

public class b_2 {

    public String t;

    public b_2(String path) throws IOException {
        throw new IOException("CHM files are not supported: " + path);
    }

    public k a(String path) {
        return null;
    }

    public byte[] b(k unit) {
        return null;
    }

    public void a(int flags, a_2 enumerator) {
    }

    public j a() {
        return null;
    }
}
