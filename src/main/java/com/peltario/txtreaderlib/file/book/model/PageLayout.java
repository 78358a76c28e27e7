/*
 * Holds an online book's descriptive fields and a growable list of chapter slots guarded by the
 * instance lock. setChapter fills slots by position, grows the list as needed and writes the slot
 * number into the chapter's index, so a stored chapter's index equals its slot. getChapter reads
 * one slot, and getChapters returns a snapshot copy that later changes do not affect.
 */
package com.peltario.txtreaderlib.file.book.model;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;

import java.util.ArrayList;
import java.util.List;

/**
 * An online book as the reader pages through it: its identity, the chapter slots (index = chapter
 * oid - 1, null while unknown) and how its chapter texts are stored.
 */
public class PageLayout {
    public static final int MODE_CACHED = 1;
    public static final int MODE_UNCACHED = 2;
    public static final int MODE_RAW = 3;

    public String bookId;
    /** The source (site) the chapters come from; the book name for the app's own books. */
    public String sourceId;
    public String bookName;
    public String author;
    public String coverUrl;
    public String intro;
    /** Local path and file name of the book, when it was opened from storage. */
    public String path;
    public String name;
    /** Charset of the stored chapter texts. */
    public String encoding = "UTF-8";
    public int mode = MODE_CACHED;
    /** The chapter list changed and should be saved again. */
    public boolean dirty;

    private final List<ChapterData> chapters = new ArrayList<ChapterData>();

    /**
     * Counts slots, empty (null) ones included.
     */
    public synchronized int getCount() {
        return chapters.size();
    }

    public int getPageCount() {
        return getCount();
    }

    public int getChapterCount() {
        return getCount();
    }

    /** Grows or shrinks the list to count slots (new slots are empty). */
    public synchronized void setChapterCount(int count) {
        while (chapters.size() < count) {
            chapters.add(null);
        }
        // A negative count leaves the list unchanged instead of emptying it.
        while (chapters.size() > count && count >= 0) {
            chapters.remove(chapters.size() - 1);
        }
    }

    public synchronized void ensureCapacity(int count) {
        if (chapters.size() < count) {
            setChapterCount(count);
        }
    }

    public synchronized ChapterData getChapter(int index) {
        // Out-of-range indexes give null, the same answer as an unknown slot.
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    public synchronized void setChapter(int index, ChapterData chapter) {
        if (index < 0) {
            return;
        }
        // Setting slot 5 on a 3-slot list first adds slots 3 and 4 as null, then fills slot 5.
        ensureCapacity(index + 1);
        chapters.set(index, chapter);
        if (chapter != null) {
            chapter.index = index;
        }
    }

    public synchronized List<ChapterData> getChapters() {
        return new ArrayList<ChapterData>(chapters);
    }
}
