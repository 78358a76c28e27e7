/*
 * Keeps a picture book's page list and a current position that every navigation method reads;
 * position -1 means no page is selected, and close returns to that state. Subclasses fill pages
 * and set position in open. The get and has methods only look, while nextChapter, previousChapter
 * and openEntry move the position, and so do supportsPath and hasChapter, which call openEntry.
 */
package com.peltario.txtreaderlib.reader.parser.zip;

import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture book: an ordered list of pages (one picture each), the page shown now and where its
 * picture is. Subclasses fill the pages on open and supply the pictures.
 */
public abstract class BookTheme implements Document {
    protected final List<Entry> pages = new ArrayList<Entry>();
    protected int position = -1;
    protected String filePath;
    protected boolean opened;

    /** Opens the book (or picture) at path and selects its first page (or the picture itself). */
    @Override
    public abstract boolean open(String path);

    /** The picture of the page shown now, null if none. */
    public abstract ImageSource getImageSource();

    /** The format name, e.g. "ZIP". */
    public abstract CharSequence getSummary();

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public boolean close() {
        boolean was = opened;
        opened = false;
        pages.clear();
        position = -1;
        return was;
    }

    @Override
    public CharSequence getTitle() {
        Entry page = getCurrentChapter();
        // Gives the current page's path, not its name, and the file path when no page is selected.
        return page != null ? page.path : filePath;
    }

    public CharSequence getName() {
        return filePath;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return pages.size();
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public List<Entry> getChapters() {
        return pages;
    }

    public List<Entry> getTableOfContents() {
        return pages;
    }

    public Entry getCurrentChapter() {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    public int getChapterIndex() {
        return position;
    }

    public boolean hasPrevPage() {
        return position > 0;
    }

    public boolean hasNextPage() {
        // With position -1 and pages present this is true, so nextChapter then selects the first
        // page.
        return position + 1 < pages.size();
    }

    /** Steps to the previous page and returns it (null at the first). */
    public Entry previousChapter() {
        if (!hasPrevPage()) {
            return null;
        }
        position--;
        return getCurrentChapter();
    }

    public Entry nextChapter() {
        if (!hasNextPage()) {
            return null;
        }
        position++;
        return getCurrentChapter();
    }

    /** Shows the page with this path (or name). */
    public boolean openEntry(String path) {
        for (int i = 0; i < pages.size(); i++) {
            Entry page = pages.get(i);
            // Matches path or name without regard to case; the first matching page is selected,
            // and a miss leaves the position where it was.
            if (page.path.equalsIgnoreCase(path) || page.name.equalsIgnoreCase(path)) {
                position = i;
                return true;
            }
        }
        return false;
    }

    /** More than one page. */
    public boolean isSupported() {
        return pages.size() > 1;
    }

    /** The pages are the pictures of a folder. */
    public boolean isDirectory() {
        return false;
    }

    protected static boolean isPicture(String name) {
        // A name without an extension is never a picture.
        return FileItem.getExtension(name) != null
                && com.peltario.txtreaderlib.file.FileFormats.isImageExtension(FileItem.getExtension(name));
    }

    // Document

    @Override
    public boolean isReady() {
        return opened;
    }

    @Override
    public boolean supportsPath(String path) {
        // A successful check also selects the matching page.
        return openEntry(path);
    }

    @Override
    public boolean hasChapter(String path) {
        // As with supportsPath, a hit also moves the position to that page.
        return openEntry(path);
    }

    @Override
    public long getLength() {
        // A count of pages, not of bytes.
        return pages.size();
    }

    @Override
    public CharSequence getDescription() {
        return getSummary();
    }

    @Override
    public Entry getCurrentEntry() {
        return getCurrentChapter();
    }

    @Override
    public Entry getPreviousEntry() {
        // Looks at the previous page without moving; previousChapter is the call that steps back.
        return position > 0 ? pages.get(position - 1) : null;
    }

    @Override
    public Entry getNextEntry() {
        return hasNextPage() ? pages.get(position + 1) : null;
    }

    @Override
    public boolean hasPrevious() {
        return hasPrevPage();
    }

    @Override
    public boolean hasNext() {
        return hasNextPage();
    }

    @Override
    public List<Entry> getBookmarks() {
        // The bookmarks are the page list itself, one per picture.
        return pages;
    }

    @Override
    public CharSequence getText() {
        return getSummary();
    }
}
