// Stand-in for the zip library's ZipEntry (com.file.zip): an entry of a com.file.zip.ZipFile.
package com.file.zip;

public class ZipEntry extends java.util.zip.ZipEntry {

    public ZipEntry(java.util.zip.ZipEntry entry) {
        super(entry);
    }
}
