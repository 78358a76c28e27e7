/*
 * Holds one book's stored reading record as public fields and converts it in two ways. fillBookUrl
 * copies part of it into the embedded BookUrl for the viewer. toBookRecord builds a separate
 * com.peltario.txtreaderlib.model.BookInfo holding a single volume. Neither conversion changes
 * these fields.
 */
package com.peltario.txtreaderlib.viewer.model;

import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;

public class BookInfo {

    /**
     * Starts empty, and its url and content stay null until fillBookUrl runs with a positive
     * bookId.
     */
    public BookUrl bookUrl = new BookUrl();
    public long sourceId = -1;

    public String bookName;
    public String note;
    public String chapterIndex;
    public String tocName;
    public String startIndex;
    public String endIndex;
    public String anchor;
    public String text;
    public long offset;
    public float progress;
    public String lastChapter;
    public String lastReadTime;
    public long bookId;


    public String charset;
    public String bookKey;
    public String filePath;
    public String fileType;
    public long fileSize;


    public String imageUrl;
    public String coverUrl;
    public String category;
    public String subtitle;
    public int sortOrder;
    public int pageCount;
    public String freeFlag;
    public String status;
    public int wordCount;
    public long cacheTime;
    public String extra;
    public long updateTime;
    public String description;

    public String author;
    public String version;
    public String sourceName;

    /**
     * The url joins ReaderFacade.SEPARATOR, a slash, bookKey, ".kot|" and charset, so bookKey
     * "abc" with charset "GBK" gives SEPARATOR + "/abc.kot|GBK". text must be non-null, because
     * PageContent wraps it in a StringBuffer.
     */
    public void fillBookUrl() {

        if (bookId > 0) {
            bookUrl.url = ReaderFacade.SEPARATOR + "/" + bookKey + ".kot|" + charset;
            bookUrl.readCount = bookId;
            bookUrl.lastReadDate = lastChapter;
            bookUrl.content = new PageContent(offset, text);
            bookUrl.content.percent = progress;
            bookUrl.bookId = this.sourceId;
            bookUrl.bookName = tocName;
        }
    }

    /**
     * Any exception, such as a null freeFlag or a non-numeric chapterIndex, makes this return null
     * instead of a partly filled record.
     */
    public com.peltario.txtreaderlib.model.BookInfo toBookRecord() {

        BookInfo bookProgress = this;
        com.peltario.txtreaderlib.model.BookInfo br = null;
        try {
            br = new com.peltario.txtreaderlib.model.BookInfo();
            br.name = bookProgress.bookKey;
            br.bookId = Long.toString(bookProgress.bookId);
            // Only "1", in any letter case, marks the record as writing.
            br.isWriting = bookProgress.freeFlag.equalsIgnoreCase("1");
            br.wordRevision = bookProgress.version;
            br.viewCount = Integer.parseInt(bookProgress.chapterIndex);
            br.lastUpdateTime = bookProgress.filePath;
            br.freeMark = bookProgress.fileType;
            br.updatedAt = bookProgress.subtitle;
            // fileSize is narrowed to int for both fields, so values above Integer.MAX_VALUE wrap.
            br.copyrightType = (int) bookProgress.fileSize;
            br.copyrightStatus = (int) bookProgress.fileSize;
            br.wordId = bookProgress.author;
            br.headId = bookProgress.coverUrl;
            br.chapterHeadId = bookProgress.description;
            br.chapterWordId = bookProgress.category;
            br.chapterWordChildId = bookProgress.status;
            br.maxVolume = bookProgress.wordCount;
            br.volumes = new com.peltario.txtreaderlib.model.BookVolumeList();

            com.peltario.txtreaderlib.model.BookVolume bookVolume = new com.peltario.txtreaderlib.model.BookVolume();
            bookVolume.volumeName = bookProgress.anchor;
            bookVolume.volumeId = bookProgress.note;
            // startIndex and endIndex are optional: null keeps the volume's defaults, but a
            // non-numeric value still aborts the whole conversion.
            if (bookProgress.startIndex != null) {
                bookVolume.index = Integer.parseInt(bookProgress.startIndex);
            }
            if (bookProgress.endIndex != null) {
                bookVolume.chapterCount = Integer.parseInt(bookProgress.endIndex);
            }
            br.volumes.add(bookVolume);
        } catch (Exception e) {
            return null;
        }
        return br;
    }
}
