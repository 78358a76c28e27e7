/*
 * Wraps a CHM catalog: open loads it, copies each listed page into chapters with its path joined
 * to the book file's path, and takes the title from the catalog; close clears the catalog before
 * the base state.
 */
package com.peltario.txtreaderlib.file.reader.parser;

import com.peltario.txtreaderlib.composite.ChmBookParser;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.PathPair;

import java.util.List;

/**
 * A CHM book: its pages as the CHM catalog lists them; a page path joins the book file and the
 * page inside it.
 */
public class ChmParser extends BookDocument {
    private final ChmBookParser catalog = new ChmBookParser();

    @Override
    public boolean open(String path) {
        close();
        if (!catalog.isSupported(path)) {
            return false;
        }
        List<Entry> pages = catalog.getEntryList();
        // A book whose catalog lists no pages does not open, and opened stays false.
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        for (Entry page : pages) {
            chapters.add(new Entry(page.name, PathPair.join(path, page.path), page.kind, true));
        }
        filePath = path;
        title = catalog.getBookTitle();
        index = 0;
        opened = true;
        return true;
    }

    @Override
    public boolean close() {
        catalog.clear();
        return super.close();
    }

    @Override
    public CharSequence getFormatType() {
        return "CHM";
    }
}
