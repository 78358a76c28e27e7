package com.peltario.txtreaderlib.viewer.config;

import com.peltario.txtreaderlib.viewer.annotation.AnnotationSet;
import com.peltario.txtreaderlib.viewer.book.BookEntry;
import com.peltario.txtreaderlib.viewer.book.ReadingProgress;
import com.peltario.txtreaderlib.viewer.model.BookInfo;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.Segment;

import java.util.List;

/**
 * Where the reader keeps its settings, book records, bookmarks, annotations, reading progress and
 * chapter cache paths; the host app supplies the implementation.
 */
public interface ReaderStorage {

    String open();
    boolean saveSettings(ReaderSettings settings);
    boolean removeSettings(ReaderSettings settings);
    boolean checkSettings(ReaderSettings settings);
    ReaderSettings close();
    ReadingProgress isOpen();
    boolean existsByVid(String vid, String fileName);
    boolean insertBook(String vid, String fileName, String hashKey, boolean isBuy);
    void restoreBookStates();
    String getContext();
    BookEntry execSQL(String fullPath);
    boolean addBookmark(String md5, BookUrl bookUrl);
    AnnotationSet execSQLQuietly(String fullPath);
    String checkTable(String str);
    List<BookEntry> listEntries(String fullPath, boolean listSubEntry);
    boolean listChildren(String series, boolean freeScroll, List<BookEntry> output);
    boolean saveRanges(String md5, AnnotationSet annotationSet);
    ReadingProgress getComicIds();
    boolean saveProgress(ReadingProgress readingProgress);
    boolean removeRecord(long id);
    void addListener(ThemeItem txtClickListener);
    List<ThemeItem> clearClicks();
    void getCollectionIds();
    ReadingProgress clearTable(String collectionId);
    boolean saveStoryParts(String collectionId, List<BookInfo> parts);
    boolean savePosition(String filePath, BookInfo bookInfo, boolean updateBookmark, boolean updateReadingProgress);
    boolean insertBookUrl(String md5, BookUrl bookUrl);
    boolean insertAll(String md5, List<BookUrl> bookUrls);
    boolean getUncollectedSyncs(List<BookUrl> bookUrls);
    String getDatabasePath();
    String recordClick(String chapterId, String fullChapterData);
    String getDirectory(String path);
    String readChunkAt(String chapterId, String index, int bytesToRead);
    String readChunk(String chapterId, int size);
    String lookupStringAt(String chapterId, String index, int size);
    String getKeyedString(String chapterId, String index);
    BookInfo getPosition(String filePath, String fileIndex);
    Segment loadSegment(String filePath, String vid, int start, int width);
}
