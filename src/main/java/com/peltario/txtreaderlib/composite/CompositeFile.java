/*
 * Contract for a book reader that exposes its content as a positioned byte stream, plus chapter
 * navigation, a table of contents and link anchors. Implementations supply the abstract methods.
 * Each default method has another name but only forwards to one abstract method and adds nothing,
 * so its result is that method's result: hasNext returns isLastChapter and getPageCount returns
 * getCurrentIndex.
 */
package com.peltario.txtreaderlib.composite;

import java.util.List;

import com.peltario.txtreaderlib.file.Document;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.data.DataSource2;
import com.peltario.txtreaderlib.viewer.model.Chapter;
import com.peltario.txtreaderlib.viewer.model.ChapterIndex;
import com.peltario.txtreaderlib.viewer.model.PageContent;

public abstract interface CompositeFile extends Document
{
	public abstract int readBytes(byte[] buffer);

	public abstract String resolveLink(Chapter chapter);

	public abstract void seek(long position);

	public abstract long getLength2();

	public abstract long getPosition();

	public abstract DataSource2 getDataSource();

	public abstract boolean isPaged();

	public abstract List<PageContent> getImages();

	public abstract ChapterIndex getAnchors();

	// The vocabulary the readers implement (AbstractCompositeFile and its subclasses).

	public abstract boolean open2(String path);

	public abstract CharSequence getFormatName();

	public abstract CharSequence getDisplayName();

	public abstract boolean isChapterized();

	public abstract Entry getCurrentChapter();

	public abstract int getCurrentIndex();

	public abstract Entry getFirstChapter();

	public abstract Entry getLastChapter();

	public abstract boolean isFirstChapter();

	public abstract boolean isLastChapter();

	public abstract boolean openEntry(String path);

	public abstract boolean containsEntry(String path);

	public abstract List<Entry> getToc();

	// The names the callers use, each the same job as one of the above.

	default boolean open(String path) { return open2(path); }

	/**
	 * This opens the book just as open does; in CompositeTextFile that first closes any book
	 * already open.
	 */
	default boolean accepts(String path) { return open2(path); }

	/** Closes a reader that failed to open (same as close). */
	default boolean isValid() { return close(); }

	default boolean isReady() { return isOpen(); }

	default boolean isLoading() { return isOpen(); }

	default boolean supportsPath(String path) { return containsEntry(path); }

	default boolean isValidName(String path) { return containsEntry(path); }

	/** Opens the named chapter. */
	default boolean hasChapter(String path) { return openEntry(path); }

	default CharSequence getDescription() { return getFormatName(); }

	default CharSequence getAuthor() { return getDisplayName(); }

	default Entry getCurrentEntry() { return getCurrentChapter(); }

	default int getPageCount() { return getCurrentIndex(); }

	default Entry getPreviousEntry() { return getFirstChapter(); }

	default Entry getNextEntry() { return getLastChapter(); }

	default boolean hasPrevious() { return isFirstChapter(); }

	default boolean hasNext() { return isLastChapter(); }

	default List<Entry> getBookmarks() { return getToc(); }

	/**
	 * Returns the format name, not the book's content.
	 */
	default CharSequence getText() { return getFormatName(); }

	default ChapterIndex getIndex() { return getAnchors(); }

	default boolean supportsCustomChapters() { return isChapterized(); }

	/**
	 * Returns isPaged, so StreamedFile reports true and ChmFile reports false.
	 */
	default boolean isEncrypted() { return isPaged(); }

	default long getTotalLength() { return getLength(); }
}
