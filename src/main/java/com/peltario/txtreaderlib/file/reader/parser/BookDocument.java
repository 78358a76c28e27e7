/*
 * Base for web-view documents: a subclass's open fills chapters and sets index to the first page,
 * and every other method reads only those two fields, so navigation and getPath behave the same
 * for every format. index stays -1 while nothing is open, which makes getCurrentChapter return
 * null. close empties the list and resets index and opened, and the subclasses shown call it at
 * the start of open, so reopening starts from an empty list.
 */
package com.peltario.txtreaderlib.file.reader.parser;

import com.peltario.txtreaderlib.file.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * A document shown page by page in the web view (HTML, a web site, CHM, EPUB): its pages as a
 * list of entries, the page open now and the path the view loads for it.
 */
public abstract class BookDocument {
    protected String filePath;
    protected CharSequence title;
    protected List<Entry> chapters = new ArrayList<Entry>();
    protected int index = -1;
    protected boolean opened;

    /** Opens the document; sets chapters and the first page. */
    public abstract boolean open(String path);

    /** The format name, e.g. "HTML". */
    public abstract CharSequence getFormatType();

    /** The path (or URL) of the page the view loads. */
    public String getPath() {
        Entry page = getCurrentChapter();
        // Before open or after close there is no current page, so this returns filePath, which
        // close does not reset.
        return page != null ? page.path : filePath;
    }

    public boolean isOpen() {
        return opened;
    }

    public boolean close() {
        boolean was = opened;
        opened = false;
        chapters.clear();
        index = -1;
        // Returns whether the document was open before the call, so a second close gives false.
        return was;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getName() {
        return filePath;
    }

    public List<Entry> getChapters() {
        return chapters;
    }

    public List<Entry> getTableOfContents() {
        return chapters;
    }

    public Entry getCurrentChapter() {
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    public int getChapterIndex() {
        return index;
    }

    public Entry getNextChapter() {
        // With index -1 and a non-empty list, this gives the first page.
        return index + 1 < chapters.size() ? chapters.get(index + 1) : null;
    }

    public Entry getPrevChapter() {
        return index > 0 ? chapters.get(index - 1) : null;
    }

    public boolean hasNextPage() {
        return getNextChapter() != null;
    }

    public boolean hasPrevPage() {
        return getPrevChapter() != null;
    }

    /** The document has more than one page to step through. */
    public boolean isSupported() {
        return chapters.size() > 1;
    }

    /** Opens the page the link names (its path, without a #fragment). */
    public boolean gotoLink(String link) {
        if (link == null) {
            return false;
        }
        int hash = link.indexOf('#');
        // Example: "text/ch2.html#s1" gives target "text/ch2.html", which matches the page
        // "/tmp/x/OEBPS/text/ch2.html" through the endsWith test; the first matching page wins.
        String target = hash >= 0 ? link.substring(0, hash) : link;
        for (int i = 0; i < chapters.size(); i++) {
            String path = chapters.get(i).path;
            if (path != null && (path.equals(target) || path.endsWith("/" + target))) {
                index = i;
                return true;
            }
        }
        return false;
    }
}
