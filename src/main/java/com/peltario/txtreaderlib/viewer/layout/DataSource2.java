/*
 * The viewer's data-source contract, which AppContext hands out and replaces with
 * NullReaderCallback when none is set. Its methods take ids, SQL strings, BookUrl lists and
 * ViewState objects, and they return strings, booleans or reader model objects.
 */
package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.model.BookVolumeList;
import com.peltario.txtreaderlib.viewer.span.SpanSet;
import com.peltario.txtreaderlib.viewer.model.BookInfo;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.viewer.model.BookUrlList;
import com.peltario.txtreaderlib.viewer.model.PageContent;

import java.util.List;

public abstract interface DataSource2 {
	public abstract String checkTable(String name);

	/**
	 * Takes a caller-supplied PageContent list along with a boolean result, while listEntries
	 * returns a list instead.
	 */
	public abstract boolean listChildren(String id, boolean paramBoolean,
			List<PageContent> contents);

	public abstract List<PageContent> listEntries(String id,
			boolean paramBoolean);

	public abstract BookVolumeList loadSegment(String bookId,
			String chapterOrId, int param, int param2);

	public abstract String getKeyedString(String id, String param);

	public abstract String getDirectory(String paramString);

	public abstract String lookupStringAt(String id,
			String chapterOrId, int index);

	public abstract String recordClick(String id, String chapterOrId);

	public abstract BookInfo getPosition(String bookId, String chapterId);

	public abstract String open();

	public abstract ViewState close();

	/**
	 * Both of these take a raw SQL string; the quiet form returns a SpanSet, the same type that
	 * saveRanges accepts.
	 */
	public abstract SpanSet execSQLQuietly(String sql);

	public abstract PageContent execSQL(String sql);

	public abstract void getCollectionIds();

	public abstract BookUrlList getComicIds();

	public abstract boolean removeRecord(long records);

	public abstract void restoreBookStates();

	public abstract boolean saveRanges(String id, SpanSet spans);

	public abstract boolean getUncollectedSyncs(List<BookUrl> syncs);

	public abstract String getDatabasePath();

	public abstract boolean insertAll(String table,
			List<BookUrl> syncs);

	public abstract BookUrlList clearTable(String table);

	public abstract boolean removeBookmark(String id, BookUrl book);

	public abstract boolean addBookmark(String id, BookUrl book);

	/**
	 * Returns ThemeConfig objects, the same type that addListener accepts.
	 */
	public abstract List<ThemeConfig> clearClicks();

	public abstract boolean removeSettings(ViewState settings);

	public abstract boolean checkSettings(ViewState settings);

	public abstract boolean savePosition(String bookId, BookInfo pos,
			boolean paramBoolean1, boolean paramBoolean2);

	public abstract boolean saveSettings(ViewState settings);

	public abstract boolean saveProgress(BookUrlList points);

	/**
	 * Returns the same BookUrlList type that saveProgress takes and that AppContext keeps as the
	 * current progress.
	 */
	public abstract BookUrlList isOpen();

	public abstract void addListener(ThemeConfig client);

	public abstract String getContext();

	public abstract boolean insertBook(String path, String table,
			String id, boolean fav);

	public abstract boolean existsByVid(String paramString1,
			String paramString2);

	public abstract String readChunkAt(String id, String chapterId,
			int startOffset);

	public abstract String readChunk(String bookId, int paramInt);

	public abstract boolean saveStoryParts(String id,
			List<BookInfo> growth);

}
