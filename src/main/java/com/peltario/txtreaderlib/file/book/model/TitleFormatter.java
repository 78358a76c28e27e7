/*
 * Converts a server BookInfo into a PageLayout and cleans titles on the way. build copies the book
 * fields, then creates one ChapterData per BookVolume and puts it in the layout slot equal to the
 * volume's index, so slots follow volume indexes rather than list order.
 */
package com.peltario.txtreaderlib.file.book.model;

import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.model.BookInfo;
import com.peltario.txtreaderlib.model.BookVolume;

/**
 * Turns book data from the server into what the reader shows: trimmed titles, and the page layout
 * (chapter slots) of a book.
 */
public class TitleFormatter {

    /** A title without surrounding blanks and book-title marks; "" for null. */
    public static String format(String title) {
        if (title == null) {
            return "";
        }
        String t = title.trim();
        // A title is unwrapped only when marked on both sides: "《Title》" gives "Title", while "《》"
        // is kept because its length is 2.
        if (t.startsWith("《") && t.endsWith("》") && t.length() > 2) {
            t = t.substring(1, t.length() - 1).trim();
        }
        return t;
    }

    /** The layout of a book: one chapter slot per volume, at the volume's index. */
    public static PageLayout build(BookInfo book) {
        if (book == null) {
            return null;
        }
        PageLayout layout = new PageLayout();
        layout.bookId = book.bookId;
        // The book id also serves as the source id.
        layout.sourceId = book.bookId;
        layout.bookName = format(book.name);
        layout.author = book.author;
        layout.coverUrl = book.coverUrl;
        // Prefers the short summary and falls back to the full one.
        layout.intro = book.briefSummary != null ? book.briefSummary : book.summary;
        if (book.volumes != null) {
            for (BookVolume volume : book.volumes) {
                ChapterData chapter = new ChapterData(volume.volumeId, volume.index, volume.size, volume.volumeName);
                chapter.chapterId = volume.volumeId;
                chapter.title = volume.volumeName;
                chapter.number = volume.index;
                chapter.order = String.valueOf(volume.index);
                chapter.ext = volume.extension;
                chapter.isc = volume.downloadType;
                chapter.iamtpay = volume.iamtpay;
                chapter.ivippay = volume.ivippay;
                // Volumes sharing an index overwrite each other, setChapter drops negative
                // indexes, and gaps between indexes stay null.
                layout.setChapter(volume.index, chapter);
            }
        }
        return layout;
    }
}
