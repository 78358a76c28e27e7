/*
 * Opens an HTML file as a one-page document: it reads only the start of the file through the
 * BinaryReader to find the title, then closes the reader, because the view loads the page by its
 * path.
 */
package com.peltario.txtreaderlib.file.reader.parser;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single HTML page: one chapter, the file itself; the title is the page's title element.
 */
public class HtmlParser extends BookDocument {
    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private final BinaryReader reader;

    public HtmlParser(BinaryReader reader) {
        this.reader = reader;
    }

    @Override
    public boolean open(String path) {
        close();
        if (reader == null || !reader.open(path)) {
            return false;
        }
        // At most the first 4096 bytes are searched, so a title element beyond them is not found
        // and the file name is used instead.
        byte[] head = new byte[(int) Math.min(4096, reader.getLength())];
        reader.seek(0L);
        // A read result of -1 becomes 0, so the String constructor gets a valid length.
        int n = Math.max(0, reader.read(head));
        reader.close();
        Matcher m = TITLE.matcher(new String(head, 0, n));
        title = m.find() ? m.group(1).trim() : FileItem.getFileName(path);
        filePath = path;
        chapters.add(new Entry(String.valueOf(title), path, (short) 1, true));
        index = 0;
        opened = true;
        return true;
    }

    @Override
    public CharSequence getFormatType() {
        return "HTML";
    }
}
