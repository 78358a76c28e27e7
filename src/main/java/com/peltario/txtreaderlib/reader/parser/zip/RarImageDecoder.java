/*
 * Opens a RAR archive with junrar and keeps every non-directory entry whose name passes isPicture
 * as a page. A page's bytes are extracted only when getImageSource is called, so the archive stays
 * open between calls and close must run to release it. open calls close first and again on every
 * failure.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

/**
 * A RAR (CBR) archive of pictures as a book (junrar), pages sorted by name; a page's picture is
 * extracted when shown.
 */
public class RarImageDecoder extends BookTheme {
    private Archive archive;

    @Override
    public boolean open(String path) {
        close();
        try {
            archive = new Archive(new File(path));
            for (FileHeader header : archive.getFileHeaders()) {
                // Backslash separators become '/' so stored names use one separator throughout.
                String name = header.getFileName().replace('\\', '/');
                if (!header.isDirectory() && isPicture(name)) {
                    Entry page = new Entry(FileItem.getFileName(name), name, (short) 1, true);
                    // The header is kept on the page so getImageSource can extract it without
                    // searching the archive again.
                    page.tag = header;
                    pages.add(page);
                }
            }
        } catch (Exception e) {
            close();
            return false;
        }
        if (pages.isEmpty()) {
            close();
            return false;
        }
        Collections.sort(pages);
        filePath = path;
        position = 0;
        opened = true;
        return true;
    }

    @Override
    public boolean close() {
        if (archive != null) {
            try {
                // A failure while closing is ignored; archive is nulled either way, so later
                // getImageSource calls return null.
                archive.close();
            } catch (Exception ignore) {
            }
            archive = null;
        }
        return super.close();
    }

    @Override
    public ImageSource getImageSource() {
        Entry page = getCurrentChapter();
        if (page == null || archive == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            archive.extractFile((FileHeader) page.tag, out);
            // The whole entry is extracted into memory on every call; nothing is cached between
            // pages.
            return new ImageSource(out.toByteArray(), page.path);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public CharSequence getSummary() {
        return "RAR";
    }
}
