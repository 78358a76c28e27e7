// Stand-in for the old unrar library's minified FileHeader (de.a.a.e.g), backed by junrar's FileHeader:
// Q() is a directory?, t() the Unicode name (may be empty), s() the name in the archive's own encoding.
package de.a.a.e;

import com.github.junrar.rarfile.FileHeader;

public class g {

    private final FileHeader header;

    public g(FileHeader header) {
        this.header = header;
    }

    public FileHeader header() {
        return header;
    }

    public boolean Q() {
        return header.isDirectory();
    }

    public String t() {
        return header.getFileNameW();
    }

    public String s() {
        return header.getFileNameString();
    }
}
