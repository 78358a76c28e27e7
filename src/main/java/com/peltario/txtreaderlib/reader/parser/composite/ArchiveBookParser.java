/*
 * Keeps the ZipFile open from isSupported until clear, so getBook can read any listed entry later
 * by its index. isSupported resets the catalog, lists every non-directory entry through addChapter
 * and sorts the list. getBook copies one entry's bytes into memory and hands them to parseBytes,
 * which picks a document type by the entry's extension. The catalog's index and title change only
 * when that parse succeeds.
 */
package com.peltario.txtreaderlib.reader.parser.composite;

import com.peltario.txtreaderlib.file.BinaryReader;
import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileCatalog;
import com.peltario.txtreaderlib.file.FileFormats;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.reader.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A ZIP archive as a catalog of chapters, one per text entry (sorted by name); a chapter is read
 * into memory and parsed when it is opened. Subclasses may list other entries (addChapter) and
 * parse them otherwise (parseBytes).
 */
public class ArchiveBookParser extends FileCatalog {
    private ZipFile archive;

    @Override
    public boolean isSupported(String path) {
        clear();
        try {
            // A path that is not a readable ZIP throws here, which leads to clear() and a false
            // result.
            archive = new ZipFile(path);
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    addChapter(entry.getName(), (short) 1);
                }
            }
            List<Entry> list = getEntryList();
            if (list != null) {
                // The list is sorted in place, so the order of getEntryList, and the index getBook
                // takes, follow the sorted order, not the archive's.
                Collections.sort(list);
            }
            // name holds the archive path; getBook joins it with an entry path to make the title.
            name = path;
            return true;
        } catch (Exception e) {
            clear();
            return false;
        }
    }

    @Override
    public boolean clear() {
        // Closing releases the archive file; later getBook calls return null until isSupported
        // runs again.
        if (archive != null) {
            try {
                archive.close();
            } catch (Exception ignore) {
            }
            archive = null;
        }
        return super.clear();
    }

    /** Lists an archive entry as a chapter (text entries only); null when it is not listed. */
    protected Entry addChapter(String name, short offset) {
        return addBookEntry(null, name, offset);
    }

    /** Lists an entry whatever its kind. */
    protected Entry createEntry(String name, short offset) {
        return addEntry(null, name, offset);
    }

    /** The chapter document of an entry's bytes, null when it cannot be read. */
    protected Document parseBytes(byte[] buf, String path) {
        BinaryReader reader = new ByteArrayReader(buf, path);
        // The document type comes from the entry's extension, and the reader serves the in-memory
        // bytes under the entry's path.
        Document entry = FileFormats.createReaderFor(FileItem.getExtension(path), reader);
        // A document that exists but does not accept the path is closed before null is returned.
        if (entry == null || !entry.isSupported(path)) {
            if (entry != null) {
                entry.close();
            }
            reader.hasMore();
            return null;
        }
        return entry;
    }

    @Override
    public Document getBook(int pos) {
        List<Entry> list = getEntryList();
        // An out-of-range position, an empty or missing list, or a closed archive all give null
        // without touching index.
        if (archive == null || list == null || pos < 0 || pos >= list.size()) {
            return null;
        }
        String path = list.get(pos).path;
        try {
            ZipEntry entry = archive.getEntry(path);
            InputStream in = archive.getInputStream(entry);
            // The whole entry is read into memory before it is parsed.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            Document document = parseBytes(out.toByteArray(), path);
            if (document != null) {
                index = pos;
                title = PathPair.join(name, path);
            }
            return document;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
