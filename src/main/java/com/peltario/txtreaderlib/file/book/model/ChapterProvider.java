/*
 * Declares the callbacks through which the reader gets an online book's layout and chapter text
 * from its host. The default methods map the parsers' names onto the abstract methods, so an
 * implementer writes each job once.
 */
package com.peltario.txtreaderlib.file.book.model;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;

import java.util.List;

/**
 * The screen that feeds an online book to the reader (set with AppContext.setChapterProvider):
 * the book's layout, chapter loading and the text of a chapter.
 */
public interface ChapterProvider {

    PageLayout getBookInfo();

    /** Loads (downloads if needed) the chapters around oid and reopens the reader there. */
    void loadChapters(String uid, PageLayout bookInfo, int oid, boolean isNext, boolean isBuy, int flag);

    /**
     * Takes the same arguments as loadChapters plus fromNet; neither method calls the other here.
     */
    void loadChapterRange(String uid, PageLayout bookInfo, int oid, boolean isNext, boolean isBuy, int flag, boolean fromNet);

    void downloadChapters(String uid, String bid, String bn, List<ChapterData> chapters);

    /** The stored text of a chapter, null when it is not stored. */
    byte[] loadChapterContent(ChapterData data, String chapterId);

    // The names the reader's parsers use for the same jobs.

    default PageLayout getPageLayout() {
        return getBookInfo();
    }

    default byte[] convert(ChapterData data, String encoding) {
        // The encoding argument is ignored; the chapter id comes from data, or is null when data
        // is null.
        return loadChapterContent(data, data != null ? data.chapterId : null);
    }

    default void loadChapter(String uid, PageLayout bookInfo, int oid, boolean isNext, boolean isBuy, int flag) {
        // Passes every argument unchanged to loadChapters.
        loadChapters(uid, bookInfo, oid, isNext, isBuy, flag);
    }
}
