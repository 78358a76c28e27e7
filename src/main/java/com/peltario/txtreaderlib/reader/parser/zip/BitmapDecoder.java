/*
 * Builds a one-page book from one picture. open either keeps a source that is already in memory
 * or, for a file, checks that the reader can open it, closes it again and makes a source from the
 * path.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;

/**
 * A single picture (BMP, JPG, PNG, GIF) as a one-page book: from a file, or from bytes already
 * read (a page of a book file).
 */
public class BitmapDecoder extends BookTheme {
    private final BinaryReader reader;
    private ImageSource source;

    public BitmapDecoder(BinaryReader reader) {
        this.reader = reader;
    }

    public BitmapDecoder(ImageSource source) {
        this.reader = null;
        this.source = source;
    }

    @Override
    public boolean open(String path) {
        close();
        if (source == null || !source.isInMemory()) {
            if (reader == null || !reader.open(path)) {
                return false;
            }
            reader.close();
            source = new ImageSource(null, path);
        }
        filePath = path;
        pages.add(new Entry(FileItem.getFileName(path), path, (short) 1, true));
        position = 0;
        opened = true;
        return true;
    }

    @Override
    public ImageSource getImageSource() {
        // Returns null while the book is closed, even when a source was given to the constructor.
        return opened ? source : null;
    }

    @Override
    public CharSequence getSummary() {
        String ext = FileItem.getExtension(filePath);
        // The extension in upper case, so "cover.png" gives "PNG"; a name with no extension gives
        // "BMP".
        return ext != null ? ext.toUpperCase() : "BMP";
    }
}
