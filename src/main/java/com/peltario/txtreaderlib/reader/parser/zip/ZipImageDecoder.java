/*
 * Opens a ZIP file with java.util.zip and turns each non-directory entry whose name passes
 * isPicture into a page. The ZipFile stays open so getImageSource can read the current page's
 * entry into memory on demand. A page stores the full entry name as its path, which is the key
 * used to find the entry again. close releases the file, and open calls it first and on every
 * failure.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A ZIP (CBZ) archive of pictures as a book, pages sorted by entry name; a page's picture is read
 * from the archive when shown.
 */
public class ZipImageDecoder extends BookTheme {
    private ZipFile zip;

    @Override
    public boolean open(String path) {
        close();
        try {
            zip = new ZipFile(path);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && isPicture(entry.getName())) {
                    // The short file name is the page title; the full entry name is kept for
                    // getEntry.
                    pages.add(new Entry(FileItem.getFileName(entry.getName()), entry.getName(), (short) 1, true));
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
        if (zip != null) {
            try {
                zip.close();
            } catch (Exception ignore) {
            }
            zip = null;
        }
        return super.close();
    }

    @Override
    public ImageSource getImageSource() {
        Entry page = getCurrentChapter();
        if (page == null || zip == null) {
            return null;
        }
        try {
            // If the name is not found, entry is null and getInputStream throws, which the catch
            // turns into null.
            ZipEntry entry = zip.getEntry(page.path);
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KiB chunks until read returns -1 at the end of the entry.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new ImageSource(out.toByteArray(), page.path);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public CharSequence getSummary() {
        return "ZIP";
    }
}
