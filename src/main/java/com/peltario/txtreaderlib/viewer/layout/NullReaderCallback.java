/*
 * Implements DataSource2 with bodies that store and fetch nothing. Every method returns null,
 * false or nothing, except getComicIds, which returns an empty BookUrlList. It can stand wherever
 * a data source is required without a backing store, but callers must handle null from nearly
 * every lookup.
 */
package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.model.BookVolumeList;
import com.peltario.txtreaderlib.viewer.model.BookInfo;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.BookUrlList;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import java.util.List;

/**
 * Null / stub implementation of {@link DataSource2}.
 */
public class NullReaderCallback implements DataSource2 {

    @Override
    public String open() {
        return null;
    }

    @Override
    public boolean insertBook(String bookId, String volumeId, String connectionString, boolean forceInsert) {
        // Always reports failure; no book is recorded.
        return false;
    }

    @Override
    public String getDatabasePath() {
        return null;
    }

    @Override
    public BookUrlList getComicIds() {
        // Builds a new empty list on each call, so callers never share one instance and never
        // receive null here.
        return new BookUrlList();
    }

    /**
     * Keeps no state, so this call has no effect.
     */
    @Override
    public void getCollectionIds() {
        // no-op
    }

    @Override
    public PageContent execSQL(String sql) {
        return null;
    }

    @Override
    public SpanSet execSQLQuietly(String sql) {
        return null;
    }

    @Override
    public String checkTable(String tableName) {
        return null;
    }

    @Override
    public BookUrlList clearTable(String tableName) {
        // Unlike getComicIds, this returns null rather than an empty list.
        return null;
    }

    @Override
    public boolean removeRecord(long id) {
        return false;
    }

    @Override
    public String readChunkAt(String bookId, String volumeId, int chunkIndex) {
        // No chunk text is ever available, so readers of this source get null for any index.
        return null;
    }

    @Override
    public String lookupStringAt(String bookId, String volumeId, int charOffset) {
        return null;
    }

    @Override
    public String readChunk(String key, int index) {
        return null;
    }

    /**
     * Bookmark changes always report false and leave nothing stored.
     */
    @Override
    public boolean addBookmark(String bookId, BookUrl comic) {
        return false;
    }

    @Override
    public boolean removeBookmark(String bookId, BookUrl comic) {
        return false;
    }

    @Override
    public String recordClick(String bookId, String chapterId) {
        return null;
    }

    @Override
    public List<ThemeConfig> clearClicks() {
        // Returns null, not an empty list, so iterating the result directly fails.
        return null;
    }

    @Override
    public String getContext() {
        return null;
    }

    @Override
    public List<PageContent> listEntries(String directory, boolean recursive) {
        return null;
    }

    @Override
    public boolean listChildren(String bookId, boolean forceResync, List<PageContent> out) {
        // Leaves the out list untouched and reports false.
        return false;
    }

    @Override
    public String getDirectory(String bookId) {
        return null;
    }

    @Override
    public boolean existsByVid(String bookId, String volumeId) {
        return false;
    }

    /**
     * Settings are never saved, removed or found; all three report false.
     */
    @Override
    public boolean saveSettings(ViewState state) {
        return false;
    }

    @Override
    public boolean removeSettings(ViewState state) {
        return false;
    }

    @Override
    public boolean checkSettings(ViewState state) {
        return false;
    }

    /**
     * The config is not kept, so nothing is ever notified.
     */
    @Override
    public void addListener(ThemeConfig config) {
        // no-op
    }

    @Override
    public void restoreBookStates() {}

    /**
     * Despite its name, this returns null rather than a flag or list.
     */
    @Override
    public BookUrlList isOpen() { return null; }

    @Override
    public String getKeyedString(String key, String value) { return null; }

    @Override
    public BookVolumeList loadSegment(String path, String volumeId, int start, int count) { return null; }

    @Override
    public BookInfo getPosition(String key, String value) { return null; }

    /**
     * Ignores the overwrite and sync flags and always reports false.
     */
    @Override
    public boolean savePosition(
            String key, BookInfo value, boolean overwrite, boolean sync
    ) { return false; }

    @Override
    public boolean saveProgress(BookUrlList comicIds) {
        return false;
    }

    @Override
    public boolean saveRanges(String key, SpanSet value) { return false; }

    /**
     * Returns null, so no ViewState is handed back on close.
     */
    @Override
    public ViewState close() { return null; }

    @Override
    public boolean insertAll(String path, List<BookUrl> comics) {
        return false;
    }

    /**
     * Adds nothing to out and reports false.
     */
    @Override
    public boolean getUncollectedSyncs(List<BookUrl> out) { return false; }

    /**
     * Stores none of the given parts; always false.
     */
    @Override
    public boolean saveStoryParts(String key, List<BookInfo> value) { return false; }
}
