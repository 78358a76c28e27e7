/*
 * Describes a document opened by path, with its ready and open state, title, description, text,
 * length, page count, chapter and bookmark lists, and previous, current and next navigation over
 * Entry items. Every member except isSupported is abstract.
 */
package com.peltario.txtreaderlib.file;

import java.util.List;

public interface Document {
    boolean isReady();

    boolean supportsPath(String str);

    boolean isOpen();

    boolean hasChapter(String str);

    long getLength();

    boolean open(String str);

    CharSequence getTitle();

    CharSequence getDescription();

    boolean close();

    List<Entry> getChapters();

    Entry getCurrentEntry();

    int getPageCount();

    Entry getPreviousEntry();

    Entry getNextEntry();

    boolean hasPrevious();

    boolean hasNext();

    List<Entry> getBookmarks();

    CharSequence getText();

    /** Opens the document from the path (same as open). */
    default boolean isSupported(String path) {
        return open(path);
    }
}
