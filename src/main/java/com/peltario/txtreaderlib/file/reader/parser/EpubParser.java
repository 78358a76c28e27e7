/*
 * Opens an EPUB by unpacking the whole ZIP into a temp folder, then reading the package document
 * as plain text with regular expressions rather than an XML parser. The manifest items map id to
 * href, and each spine itemref whose id is in that map becomes a page, in spine order, whose
 * absolute path points into the unpacked folder. Any exception while unpacking or reading makes
 * open return false, and so does a spine with no resolvable pages.
 */
package com.peltario.txtreaderlib.file.reader.parser;

import com.peltario.txtreaderlib.file.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB book: the archive is unpacked next to the system temp folder, the package file named
 * by META-INF/container.xml gives the title and the reading order (spine), whose documents are
 * the pages.
 */
public class EpubParser extends BookDocument {
    /**
     * Matches the first full-path attribute in container.xml, which gives the package document's
     * location relative to the archive root.
     */
    private static final Pattern ROOTFILE = Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern ITEM = Pattern.compile("(?is)<item\\s[^>]*>");
    private static final Pattern ITEMREF = Pattern.compile("(?is)<itemref\\s[^>]*idref\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern TITLE = Pattern.compile("(?is)<dc:title[^>]*>(.*?)</dc:title>");

    @Override
    public boolean open(String path) {
        close();
        try {
            // The folder name comes from the path's hash code, so opening the same file again
            // unpacks into the same folder and overwrites its files.
            File dir = new File(System.getProperty("java.io.tmpdir"), "epub_" + Integer.toHexString(path.hashCode()));
            ZipFile zip = new ZipFile(path);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(dir, entry.getName());
                    // Entries whose canonical path does not begin with the unpack folder's, such
                    // as names with .. segments, are skipped and not written.
                    if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream os = new FileOutputStream(out);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                    os.close();
                    in.close();
                }
            } finally {
                zip.close();
            }
            Matcher root = ROOTFILE.matcher(read(new File(dir, "META-INF/container.xml")));
            if (!root.find()) {
                return false;
            }
            File opf = new File(dir, root.group(1));
            String pkg = read(opf);
            Map<String, String> items = new HashMap<String, String>();
            Matcher item = ITEM.matcher(pkg);
            while (item.find()) {
                String tag = item.group();
                String id = attr(tag, "id");
                String href = attr(tag, "href");
                if (id != null && href != null) {
                    items.put(id, href);
                }
            }
            Matcher ref = ITEMREF.matcher(pkg);
            while (ref.find()) {
                String href = items.get(ref.group(1));
                if (href != null) {
                    // Manifest hrefs are relative to the package document, so they are resolved
                    // against its folder; itemrefs whose id is not in the manifest map are
                    // skipped.
                    File page = new File(opf.getParentFile(), href);
                    chapters.add(new Entry(page.getName(), page.getAbsolutePath(), (short) 1, true));
                }
            }
            Matcher t = TITLE.matcher(pkg);
            // Falls back to the file name, e.g. "book.epub", when no dc:title is found.
            title = t.find() ? t.group(1).trim() : new File(path).getName();
        } catch (Exception e) {
            return false;
        }
        if (chapters.isEmpty()) {
            return false;
        }
        filePath = path;
        index = 0;
        opened = true;
        return true;
    }

    private static String attr(String tag, String name) {
        // Takes the first double-quoted value of the named attribute in the tag; a single-quoted
        // value is not matched and gives null.
        Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String read(File file) throws Exception {
        InputStream in = new java.io.FileInputStream(file);
        try {
            // Reads the whole file into one array sized by its length, stops early if read returns
            // 0 or -1, and decodes only the bytes actually read as UTF-8.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public CharSequence getFormatType() {
        return "EPUB";
    }
}
