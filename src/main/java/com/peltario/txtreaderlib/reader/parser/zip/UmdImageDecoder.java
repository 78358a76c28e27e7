/*
 * Wraps one ImageBook, built from the given BinaryReader in the constructor and reused for every
 * open. The page list is copied from its entries. Each picture comes from the per-page BookTheme
 * that getBook returns for the current position.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.composite.ImageBook;
import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.Entry;

import java.util.List;

/**
 * A UMD comic book: ImageBook lists its pictures; a page's picture is read from the book file when
 * shown.
 */
public class UmdImageDecoder extends BookTheme {
    private final ImageBook book;

    public UmdImageDecoder(BinaryReader reader) {
        this.book = new ImageBook(reader);
    }

    @Override
    public boolean open(String path) {
        close();
        if (!book.isSupported(path)) {
            return false;
        }
        List<Entry> entries = book.getEntryList();
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        pages.addAll(entries);
        filePath = path;
        position = 0;
        opened = true;
        return true;
    }

    @Override
    public boolean close() {
        // The same ImageBook serves the next open, so it is cleared along with the inherited
        // state.
        book.clear();
        return super.close();
    }

    @Override
    public ImageSource getImageSource() {
        // position is passed straight to getBook as an index, so a negative one is refused here.
        if (!opened || position < 0) {
            return null;
        }
        BookTheme page = book.getBook(position);
        return page != null ? page.getImageSource() : null;
    }

    @Override
    public CharSequence getSummary() {
        return "UMD";
    }
}
