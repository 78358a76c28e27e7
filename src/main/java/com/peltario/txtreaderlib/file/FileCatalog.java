/*
 * Extends Navigator with a second list, entries2, which getEntries and setEntries expose, while
 * the filtering add helpers append to the inherited entries list. The addEntry overloads accept
 * only image files, and the addBookEntry overloads accept only TXT, UMD, PDB, HTML, HTM and XHTML
 * files. Both create their list when first needed and return the new Entry, or null when they
 * reject the path.
 */
package com.peltario.txtreaderlib.file;

import java.util.ArrayList;
import java.util.List;

public abstract class FileCatalog extends Navigator {
    protected List<Entry> entries2;

    public abstract Document getBook(int i);

    public abstract boolean isSupported(String str);

    protected Entry addEntry(String path, short kind) {
        return addEntry((String) null, path, kind);
    }

    protected Entry addEntry(String name, String path, short kind) {
        // A null fourth argument binds to the Object tag overload, since null cannot convert to
        // boolean.
        return addEntry(name, path, kind, null);
    }

    protected Entry addEntry(String name, String path, short kind, Object tag) {
        // A path ending in '/' counts as a directory and is rejected; a null name falls back to
        // the text after the last '/'.
        if (path == null || path.charAt(path.length() - 1) == '/') {
            return null;
        }
        if (name == null) {
            name = FileItem.getFileName(path);
        }
        String ext = FileItem.getExtension(path);
        if (!FileFormats.isImageExtension(ext)) {
            return null;
        }
        if (this.entries == null) {
            this.entries = new ArrayList();
        }
        Entry entry = new Entry(name, path, kind, true);
        entry.tag = tag;
        this.entries.add(entry);
        return entry;
    }

    protected Entry addBookEntry(String path, short kind) {
        return addBookEntry((String) null, path, kind);
    }

    protected Entry addBookEntry(String name, String path, short kind) {
        return addBookEntry(name, path, kind, null);
    }

    protected Entry addBookEntry(String name, String path, short kind, Object tag) {
        if (path == null || path.charAt(path.length() - 1) == '/') {
            return null;
        }
        String ext = FileItem.getExtension(path);
        if (name == null) {
            name = FileItem.getFileName(path);
        }
        // The extension is compared ignoring case, so "books/a.Txt" is accepted with the name
        // "a.Txt". A path with no dot after index 0 gives a null extension and is rejected.
        if (ext == null || !(ext.equalsIgnoreCase("TXT") || ext.equalsIgnoreCase("UMD") || ext.equalsIgnoreCase("PDB") || ext.equalsIgnoreCase("HTML") || ext.equalsIgnoreCase("HTM") || ext.equalsIgnoreCase("XHTML"))) {
            return null;
        }
        if (this.entries == null) {
            this.entries = new ArrayList();
        }
        Entry entry = new Entry(name, path, kind, true);
        entry.tag = tag;
        this.entries.add(entry);
        return entry;
    }

    public List<Entry> getEntries() {
        return this.entries2;
    }

    protected void setEntries(List<Entry> entries) {
        this.entries2 = entries;
    }

    protected void countEntries() {
        int w = 1;
        if (this.entries2 != null) {
            for (Entry entry : this.entries2) {
                w++;
            }
        }
    }

    /**
     * Unlike the filtering helpers, this one appends to entries2 without any check and returns
     * nothing.
     */
    protected void addEntry(String name, String path, short kind, boolean valid) {
        if (this.entries2 == null) {
            this.entries2 = new ArrayList();
        }
        this.entries2.add(new Entry(name, path, kind, valid));
    }
}
